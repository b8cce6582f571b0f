/*
 * An empty CordovaActivity subclass that adds no behavior.
 */
package de.mellevio.meinverein;

import org.apache.cordova.CordovaActivity;

public class CordovaTmpClass extends CordovaActivity {
}
