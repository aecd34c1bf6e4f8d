package controllers.integrationOverview

import controllers.integrationOverview.new_.IntegrationOverviewCriterias
import play.api.libs.functional.syntax._
import play.api.libs.json.{Reads, __}

/**
 * The analyses to control (the criterias' keys) and the threshold whose parameter thresholds they are checked against.
 */
case class ControlParameters(criterias: IntegrationOverviewCriterias, threshold: Option[Int])

object ControlParameters {
  implicit val reads: Reads[ControlParameters] = (IntegrationOverviewCriterias.reads and (__ \ "threshold").readNullable[Int])(ControlParameters.apply _)
}
