// Stand-in for the maker's data library (fr.aquasys.daeau): a station's light record, and a station with its links.
package fr.aquasys.daeau.quality.domain

import _root_.domain.input.QualitometerNetworkLinkInput
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.daeau.quality.model.Qualitometer
import fr.aquasys.utils.DateTimeFormatUtil._
import play.api.libs.json.{Format, Json}

case class Station(id: Double, code: String, name: Option[String], stationType: Option[String], townCode: Option[String],
                   x: Option[Double], y: Option[Double], projection: Option[Int])

object Station {
  def from(q: Qualitometer): Station = Station(q.id, q.code, q.name, q.stationType, q.townCode, q.x, q.y, q.projection)

  implicit val format: Format[Station] = Jsonx.formatCaseClass[Station]
}

case class QualitometerWithLinks(qualitometer: Qualitometer, networks: Seq[QualitometerNetworkLinkInput] = Nil)

object QualitometerWithLinks {
  implicit val networkLinkFormat: Format[QualitometerNetworkLinkInput] =
    Format(QualitometerNetworkLinkInput.reads, Json.writes[QualitometerNetworkLinkInput])
  implicit val format: Format[QualitometerWithLinks] = Json.using[Json.WithDefaultValues].format[QualitometerWithLinks]
}
