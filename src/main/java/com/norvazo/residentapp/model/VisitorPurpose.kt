/*
 * Pairs an integer ORDER with a TITLE_NAME string as one immutable value.
 */
package com.norvazo.residentapp.model

data class VisitorPurpose(val ORDER: Int, val TITLE_NAME: String)
