package domain

import play.api.libs.json.Json

/** The number of operations of a station for each year, as [year, count] pairs. */
case class QualitometerSituation(id: Double, yearCount: Seq[Seq[Int]]) {
  def toStringLight: String = Json.stringify(Json.obj("id" -> id, "yearCount" -> yearCount))
}
