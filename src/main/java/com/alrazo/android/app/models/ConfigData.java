/*
 * Holds a version string with lists of Jisa and JisaResource entries, exposed through plain
 * getters and setters.
 */
package com.alrazo.android.app.models;

import java.util.ArrayList;
import java.util.List;

public class ConfigData {
    // jisa 정보 + version
    String version;
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Starts empty; the getters return the stored lists themselves, so callers can change them in
     * place.
     */
    List<Jisa> jisas = new ArrayList<>();
    public List<Jisa> getJisas() {
        return jisas;
    }
    public void setJisas(List<Jisa> jisas) {
        this.jisas = jisas;
    }

    List<JisaResource> resources = new ArrayList<>();
    public List<JisaResource> getResources() {
        return resources;
    }
    public void setResources(List<JisaResource> resources) {
        this.resources = resources;
    }
}
