/*
 * Stand-in for the remote storage API, which can't be had here: one file or folder of an account.
 */
package com._4shared.api

class AccountItem implements Serializable {
    long id
    long parentId
    String name
    long size
    boolean directory
}
