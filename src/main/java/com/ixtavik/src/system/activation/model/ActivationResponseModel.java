package com.ixtavik.src.system.activation.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The licence server's answer to an activation request, read from its JSON and stored by
 * LicenseFileStore: whether the key was activated, and for which instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivationResponseModel {

    private boolean activated;
    private String instance;

    public ActivationResponseModel() {
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(final boolean activated) {
        this.activated = activated;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(final String instance) {
        this.instance = instance;
    }
}
