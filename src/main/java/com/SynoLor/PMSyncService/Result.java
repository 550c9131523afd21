/*
 * The four outcomes that a SendCommand command call reports, ranging from device success to an
 * unsent frame.
 */
package com.SynoLor.PMSyncService;

/**
 * What a SendCommand call reports: the device answered success, it answered failure or did not
 * answer, the link is not connected, or the frame could not be sent.
 */
public enum Result {
    Success,
    Fail,
    NotConnected,
    NotSend
}
