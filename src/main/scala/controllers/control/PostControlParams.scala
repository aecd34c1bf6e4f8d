/*
 * Carries optional control settings posted as JSON and decodes them through a Play JSON Reads
 * generated from the case class fields.
 */
package controllers.control

import play.api.libs.json.Json

/**
 * Every field is an Option, so a body may carry any subset of settings, and each JSON key must
 * match its field name exactly, for example createThechnicalEvent.
 */
case class PostControlParams(
                              impossibilityThreshold: Option[Int],
                              improbabilityThreshold: Option[Int],
                              conformitySandre: Option[Boolean],
                              outlier: Option[Boolean],
                              multiParam: Option[Boolean],
                              alertDelayDays: Option[Int],
                              autoDeleteKo: Option[Boolean],
                              cmsCategory: Option[Int],
                              cmsStatus: Option[Int],
                              createCMS: Option[Boolean],
                              createThechnicalEvent: Option[Boolean],
                              emails: Option[String],
                              qualificationKo: Option[Int],
                              sendEmail: Option[Boolean],
                              statusKo: Option[Int],
                              noChangesKo: Option[Boolean]
                            )

object PostControlParams {
  /**
   * The macro reads each Option field as nullable: a missing or null key becomes None, while a
   * value of the wrong type fails the whole read.
   */
  implicit val reads = Json.reads[PostControlParams]
}
