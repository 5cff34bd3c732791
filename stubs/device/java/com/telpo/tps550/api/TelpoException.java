/*
 * Stand-in for the Telpo TPS550 SDK (device library), which can't be had here.
 */
package com.telpo.tps550.api;

/** Checked error of a Telpo device call. */
public class TelpoException extends Exception {
}
