// Stand-in for the maker's data library (fr.aquasys.daeau): an environmental condition of an operation and its message readers.
package fr.aquasys.daeau.quality.domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Reads, __}

case class EnvironmentalConditionInput(parameterCode: Option[String] = None, measureDate: Option[DateTime] = None,
                                       value: Option[Double] = None, unitCode: Option[String] = None, comment: Option[String] = None)

object EnvironmentalConditionInput {
  implicit val inputFormat: Format[EnvironmentalConditionInput] = Jsonx.formatCaseClassUseDefaults[EnvironmentalConditionInput]

  private val qualitometer = (__ \ "qualitometerId").read[Double]
  private val operation = (__ \ "operationId").read[Double]
  private val condition = (__ \ "environmentalCondition").read[EnvironmentalConditionInput]

  /** (qualitometer, operation, condition id) */
  val read: Reads[(Double, Double, Double)] = (qualitometer and operation and (__ \ "id").read[Double]).tupled
  val readGetAll: Reads[(Double, Double)] = (qualitometer and operation).tupled
  val readCreate: Reads[(Double, Double, EnvironmentalConditionInput)] = (qualitometer and operation and condition).tupled
  val readUpdate: Reads[(Double, Double, Double, EnvironmentalConditionInput)] =
    (qualitometer and operation and (__ \ "id").read[Double] and condition).tupled
}
