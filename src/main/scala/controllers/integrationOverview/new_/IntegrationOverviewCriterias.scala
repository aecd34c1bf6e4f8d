/*
 * Holds the optional criteria that select analyses for the integration overview and control, and
 * turns them into a QualityFilter. When read from JSON, every missing field becomes None.
 */
package controllers.integrationOverview.new_

import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

/**
 * Which analyses to count or control: stations, parameters, sample dates, job execution.
 */
case class IntegrationOverviewCriterias(stations: Option[Seq[Int]] = None, parameters: Option[Seq[String]] = None,
                                        startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                                        jobExecutionId: Option[Long] = None) {
  /**
   * Passes stations and parameters as the station and parameter criteria of QualityFilter; the
   * other filter fields keep their defaults.
   */
  def filter: QualityFilter = QualityFilter(stations, parameter = parameters, startDate = startDate, endDate = endDate, jobExecutionId = jobExecutionId)
}

object IntegrationOverviewCriterias {
  /**
   * WithDefaultValues makes {} a valid body in which every criterion is None.
   */
  implicit val reads: Reads[IntegrationOverviewCriterias] = Json.using[Json.WithDefaultValues].reads[IntegrationOverviewCriterias]
}
