/*
 * Uploads one file as a multipart request on an IO thread, then, back on the main thread, passes a
 * non-empty response to the page's window.onPickFileResponse or shows a server-error toast.
 */
package com.alrazo.android.app.views.fragments.webview

import android.webkit.WebView
import android.widget.Toast
import com.alrazo.android.app.R
import com.alrazo.android.app.utils.HttpRequestHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UploadFile(file: File, url: String, headerParams: Map<String, String>, webview: WebView) {
    private var file: File? = file
    private var url : String? = url
    private var headerParams : Map<String, String>? = headerParams
    private var webview : WebView? = webview

    fun run(){
        GlobalScope.launch(Dispatchers.Main) {
            // The file is sent under the multipart field "files"; the coroutine waits on Main so
            // WebView and Toast calls stay on the UI thread.
            val response = async(Dispatchers.IO) { HttpRequestHelper.uploadMultipart(url, "files", file, headerParams) }
            val responseText = response.await()
            // A null response and an empty response are both treated as failure.
            if(!responseText.isNullOrEmpty()){
                // escape the response so it survives inside a single-quoted JS string literal
                val escaped: String = WebViewFragment.quoted(responseText)
                webview!!.loadUrl("javascript:window.onPickFileResponse('" + escaped + "')")
            }
            else{
                Toast.makeText(webview!!.context, webview!!.context.getString(R.string.server_error), Toast.LENGTH_SHORT).show()
            }
            dispose()
        }
    }
    fun dispose()
    {
        // The webview reference is left set here.
        file = null
        url = null
        headerParams = null
    }
}
