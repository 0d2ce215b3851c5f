package com.dordarex.spikaenterprisev2.models.post_models;

/**
 * One named text field of a form, stored exactly as given.
 */
public class KeyValueModel {

    public String key;
    public String value;

    /**
     * Nothing is checked, so a null key or value is passed on as is.
     */
    public KeyValueModel(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
