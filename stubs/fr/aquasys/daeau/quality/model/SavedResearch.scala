// Stand-in for the maker's data library (fr.aquasys.daeau): a user's saved research (its criteria as JSON text).
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class SavedResearch(id: Long = 0, name: String, parameters: String,
                         login: Option[String] = None, updateDate: Option[DateTime] = None)

object SavedResearch {
  val parser: RowParser[SavedResearch] =
    Macro.parser[SavedResearch]("code", "nom", "parametres", "login", "datemaj")

  implicit val format: Format[SavedResearch] = Jsonx.formatCaseClassUseDefaults[SavedResearch]
}
