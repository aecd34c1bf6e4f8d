// Stand-in for the maker's data library (fr.aquasys.daeau): a light result of a taxon search
// (ultra-light: no operation and no total).
package fr.aquasys.daeau.quality.model

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}

case class TaxonLight(qualitometer: Double, operation: Option[Double], date: Option[DateTime], taxon: Option[String],
                      total: Option[Double]) {
  def toLight: JsValue = Json.writes[TaxonLight].writes(this)
}
