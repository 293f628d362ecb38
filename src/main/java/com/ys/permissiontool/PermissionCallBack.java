/*
 * Receives permission outcomes: one name with one result, or parallel arrays.
 */
package com.ys.permissiontool;

public interface PermissionCallBack {
    void OnSingleResult(String permission, boolean result);
    void OnMultiResult(String[] permissions, boolean[] results);
}
