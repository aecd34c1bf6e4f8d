/*
 * Carries a superposition request: every field of the case class is optional, and code is read as
 * a number. A request body holds the acting user next to these fields. It is decoded as a (user,
 * input) pair by reading "user" and then the whole object again as the case class.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

/** A superposition as the messages carry it; code is the codeliste of a stored one. */
case class SuperpositionInput(code: Option[Double] = None, listType: Option[Double] = None, title: Option[String] = None,
                              startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                              horizon: Option[String] = None, grouping: Option[String] = None,
                              parameter: Option[String] = None, unit: Option[String] = None,
                              thresholdType: Option[String] = None, displayType: Option[String] = None,
                              categoryList: Option[String] = None, researchType: Option[String] = None,
                              threshold: Option[String] = None, selection: Option[String] = None,
                              dataSupThreshold: Option[String] = None, status: Option[String] = None,
                              qualification: Option[String] = None, support: Option[Double] = None,
                              stage: Option[String] = None, protocol: Option[String] = None,
                              producer: Option[Double] = None, filterCode: Option[Double] = None,
                              laboratoryCode: Option[Double] = None, qualitometerId: Option[Double] = None,
                              stationType: Option[String] = None, network: Option[Double] = None)

object SuperpositionInput {
  /**
   * Jsonx is used with defaults, so a missing key gives None rather than an error. Play's own
   * macros cannot handle a case class with this many fields. The tests send startDate as an
   * epoch-millisecond number (16e11) and read it back in the same form.
   */
  implicit val superpositionInputFormat: Format[SuperpositionInput] = Jsonx.formatCaseClassUseDefaults[SuperpositionInput]

  /** The user and the superposition fields, side by side in the body. */
  val superpositionInputRead: Reads[(String, SuperpositionInput)] =
    ((JsPath \ "user").read[String] and JsPath.read[SuperpositionInput]).tupled
}
