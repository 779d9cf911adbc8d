/*
 * Holds one visitor record as a flat set of read-only values: numeric links to related records,
 * visitor text fields, and integer status flags.
 */
package com.norvazo.residentapp.model

/**
 * As a data class, equals, hashCode and copy work over every listed property. The four properties
 * typed Any cannot be null but can hold a value of any type, so code reading them must check the
 * runtime type first.
 */
data class GetVisitorInformationResponseData(
    val created_at: String,
    val emp_id_fk: Int,
    val id: Int,
    val pass_id: String,
    val resident_id_fk: Int,
    val sa_id_fk: Int,
    val sa_login_id_fk: Int,
    val site_id_fk: Int,
    val so_id_fk: Int,
    val updated_at: String,
    val updated_by: Any,
    val vms_block_no: String,
    val vms_company_name: String,
    val vms_country_code: String,
    val vms_date: String,
    val vms_id_fk: Int,
    val vms_mobile_number: String,
    val vms_name: String,
    val vms_nric_fin: String,
    val vms_out_date: Any,
    val vms_out_time: Any,
    val vms_purpose: String,
    val vms_qr_code: String,
    val vms_security_check: Int,
    val vms_status: Int,
    val vms_time: String,
    val vms_trans_photo: Any,
    val vms_type: String,
    val vms_unit_no: String
)
