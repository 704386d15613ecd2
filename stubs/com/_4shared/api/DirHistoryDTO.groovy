/*
 * Stand-in for the remote storage API, which can't be had here: one change of an account. id is a
 * rising change number, operation an index into getOperationDescriptions().
 */
package com._4shared.api

class DirHistoryDTO implements Serializable {
    long id
    long dirId
    long itemId
    int operation
}
