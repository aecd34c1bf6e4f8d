// Stand-in for the maker's data library (fr.aquasys.daeau): a quality state of a station over a period.
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class QualitometerState(qualitometerId: Double, stateId: Double, startDate: Option[DateTime] = None,
                             endDate: Option[DateTime] = None, comment: Option[String] = None)

object QualitometerState {
  val parser: RowParser[QualitometerState] =
    Macro.parser[QualitometerState]("codequalitometre", "codeetat", "datedebut", "datefin", "commentaire")

  implicit val installationFormat: Format[QualitometerState] = Jsonx.formatCaseClassUseDefaults[QualitometerState]
}
