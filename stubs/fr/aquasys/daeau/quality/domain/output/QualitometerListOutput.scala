// Stand-in for the maker's data library (fr.aquasys.daeau): a station of a station list, and the taxon list request.
package fr.aquasys.daeau.quality.domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Reads, __}

case class QualitometerListOutput(id: Double, code: String, name: Option[String])

object QualitometerListOutput {
  val parser: RowParser[QualitometerListOutput] = Macro.parser[QualitometerListOutput]("codequalitometre", "code", "nom")

  implicit val format: Format[QualitometerListOutput] = Jsonx.formatCaseClass[QualitometerListOutput]

  /** (taxon code, user) */
  val readCode: Reads[(String, String)] = ((__ \ "code").read[String] and (__ \ "user").read[String]).tupled
}
