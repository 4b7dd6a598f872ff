package kr.co.welrirex.playercore;

/**
 * The permission a player request waits for.
 */
public enum PermissionRequest {
    NONE, EXTERNAL_STORAGE, RECORD
}
