// Stand-in for the maker's data library (fr.aquasys.daeau): a threshold (a set of parameter thresholds) and its update input.
package fr.aquasys.daeau.quality.threshold

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Json, Reads, __}

/** A threshold without login is shared; one with a login belongs to that user. */
case class Threshold(code: Int, name: Option[String] = None, thresholdType: Option[String] = None, login: Option[String] = None)

object Threshold {
  val parser: RowParser[Threshold] = Macro.parser[Threshold]("code", "nom", "typeseuil", "login")

  implicit val format: Format[Threshold] = Jsonx.formatCaseClassUseDefaults[Threshold]
}

case class ThresholdUpdateInput(threshold: Threshold, parameterThresholds: Seq[ParameterThreshold] = Nil)

object ThresholdUpdateInput {
  implicit val reads: Reads[ThresholdUpdateInput] = Json.using[Json.WithDefaultValues].reads[ThresholdUpdateInput]

  /** (inputs, login) */
  val inputReads: Reads[(Seq[ThresholdUpdateInput], String)] =
    ((__ \ "thresholds").read[Seq[ThresholdUpdateInput]] and (__ \ "user").read[String]).tupled
}
