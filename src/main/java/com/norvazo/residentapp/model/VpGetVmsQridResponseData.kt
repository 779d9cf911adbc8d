/*
 * Immutable value holder of four resident strings, with generated equality and copy.
 */
package com.norvazo.residentapp.model

data class VpGetVmsQridResponseData(
    val resident_id_card_path: String,
    val resident_name: String,
    val resident_photo: String,
    val resident_unqiue_id: String
)
