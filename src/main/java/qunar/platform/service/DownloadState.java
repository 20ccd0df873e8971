/*
 * Lists the stages a download task can be in, from init to set up.
 */
package qunar.platform.service;

public enum DownloadState {

    Down_Init,
    Down_NetFail,
    Down_DiskFail,
    Down_Ing0,
    Down_Waiting,
    Down_Ing,
    Down_Pause,
    Down_OK,
    Down_Setuped,

}
