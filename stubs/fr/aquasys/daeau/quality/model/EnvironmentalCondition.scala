// Stand-in for the maker's data library (fr.aquasys.daeau): an environmental condition measured during an operation.
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, JsValue, Json}

case class EnvironmentalCondition(qualitometerId: Double, operationId: Double, id: Double, parameterCode: Option[String],
                                  measureDate: Option[DateTime], value: Option[Double], unitCode: Option[String], comment: Option[String]) {
  /** The search's reply: the ids, parameter, date and value. */
  def toLight: JsValue = Json.obj("qualitometerId" -> qualitometerId, "operationId" -> operationId, "id" -> id,
    "parameterCode" -> parameterCode, "measureDate" -> measureDate, "value" -> value)
}

object EnvironmentalCondition {
  val parser: RowParser[EnvironmentalCondition] = Macro.parser[EnvironmentalCondition]("codequalitometre", "codeoperation",
    "codecondition", "codeparametre", "datemesure", "valeur", "codeunite", "commentaire")

  implicit val format: Format[EnvironmentalCondition] = Jsonx.formatCaseClass[EnvironmentalCondition]
}
