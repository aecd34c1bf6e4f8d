// Stand-in for the maker's data library (fr.aquasys.daeau): the threshold values of a parameter within a threshold.
package fr.aquasys.daeau.quality.threshold

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Reads, __}

case class ParameterThreshold(parameterCode: Option[String] = None, unit: Option[String] = None, threshold1: Option[Double] = None,
                              threshold2: Option[Double] = None, threshold3: Option[Double] = None, threshold4: Option[Double] = None,
                              thresholdCode: Int, listType: Option[String] = None, stationType: Option[String] = None,
                              frType: Option[Double] = None, elementCode: Option[String] = None, seasonality: Option[Double] = None,
                              fishCode: Option[Int] = None, calciumClass: Option[Int] = None, ph: Option[Double] = None,
                              station: Option[Double] = None, fraction: Option[String] = None, thresholdType: Option[String] = None,
                              display: Option[String] = None, discriminant: Option[String] = None)

object ParameterThreshold {
  /** The columns of seuils_parametres, in the fields' order. */
  val parser: RowParser[ParameterThreshold] = Macro.indexedParser[ParameterThreshold]

  implicit val format: Format[ParameterThreshold] = Jsonx.formatCaseClassUseDefaults[ParameterThreshold]

  /** (threshold code, threshold type) */
  val thresholdIdTypeRead: Reads[(Int, String)] = ((__ \ "id").read[Int] and (__ \ "thresholdType").read[String]).tupled
}
