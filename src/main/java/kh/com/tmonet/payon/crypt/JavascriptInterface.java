/*
 * Marker annotation for methods, retained at runtime so that reflection can detect it.
 */
package kh.com.tmonet.payon.crypt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JavascriptInterface { }
