/*
 * Same shape as VisitorPurpose: an integer ORDER paired with a TITLE_NAME string.
 */
package com.norvazo.residentapp.model

data class VisitorType(val ORDER: Int, val TITLE_NAME: String)
