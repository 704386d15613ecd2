/*
 * Stand-in for the remote storage API, which can't be had here: how a folder is shared.
 */
package com._4shared.api

class SharedFolderProperties implements Serializable {
    String password
}
