/*
 * Holds the payload nested in ResidentGroupDeleteResponse after deleting a group.
 */
package com.norvazo.residentapp.model

/**
 * Gson binds DELETED to the JSON key of that exact name.
 */
data class ResidentGroupDeleteResponseData (
    val DELETED:String
)
