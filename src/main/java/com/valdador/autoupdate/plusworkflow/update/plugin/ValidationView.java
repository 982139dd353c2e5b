package com.valdador.autoupdate.plusworkflow.update.plugin;

import com.valdador.plugin.framework.PluginControl;

import lombok.Value;

/**
 * JSON view of the host's validation of a plugin update.
 */
@Value
public class ValidationView {

    boolean valid;

    public ValidationView(PluginControl.Validation validation) {
        this.valid = validation.isValid();
    }

}
