package com.norvazo.residentapp.model

/**
 * Response of Resident Group data which will be received when updated an group
 */
data class ResidentGroupPutResponseData (
    val UPDATED:String
)
