/*
 * Stand-in for the Telpo TPS550 SDK (device library), which can't be had here.
 */
package com.telpo.tps550.api.printer;

import com.telpo.tps550.api.TelpoException;

/** The printer is out of paper. */
public class NoPaperException extends TelpoException {
}
