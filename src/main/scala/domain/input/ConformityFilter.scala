/*
 * Holds optional criteria for selecting conformity results, with JSON codecs for them. One reader
 * takes a user name and a nested filter from a single JSON body and returns them as a pair.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

/**
 * Every field is optional and defaults to None, so ConformityFilter() sets no criteria at all.
 */
case class ConformityFilter(jobId: Option[Long] = None,
                            startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                            jobStartDate: Option[DateTime] = None, jobEndDate: Option[DateTime] = None,
                            jobExecutionId : Option[Long] = None, threshold: Option[Int] = None,
                            producers: Option[Seq[Int]] = None, campaign: Option[Double] = None,
                            conformitySandre: Option[Boolean] = None, outliers: Option[Boolean] = None,
                            multiParam: Option[Boolean] = None, stationId: Option[Int] = None)

object ConformityFilter {
  implicit val conformityFilterFormat: Format[ConformityFilter] = Jsonx.formatCaseClass[ConformityFilter]
  /**
   * Both keys are required, and a missing one fails the read. For example {"user":"a","filter":{}}
   * reads as ("a", ConformityFilter()).
   */
  val operationsRead: Reads[(String, ConformityFilter)] = (
    (JsPath \ "user").read[String] and (JsPath \ "filter").read[ConformityFilter]
    ).tupled
}
