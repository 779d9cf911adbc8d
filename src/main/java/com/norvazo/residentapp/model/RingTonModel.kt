/*
 * Mutable holder that is not a data class, so two instances are equal only when they are the same
 * object.
 */
package com.norvazo.residentapp.model

class RingTonModel(var title: String, var name: String, var selectedStatus: String)
