package de.telteza.iphone;

import org.apache.cordova.CordovaActivity;

/**
 * Inherits all behaviour from CordovaActivity and adds no overrides of its own.
 */
public class CordovaTmpClass extends CordovaActivity {
	/* Overwrite methods if needed ( ie: CordovaWebView ... ) */
}
