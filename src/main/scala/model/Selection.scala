/*
 * Maps a row of selection titles to Selection and writes it to JSON. In the tests, a child such as
 * C1 carries S1 in parentCode, and reading S1 also reports C1.
 */
package model

import anorm.SqlParser._
import anorm._
import play.api.libs.json.{Json, OWrites}

/** A parameter selection of analyses_parametres_selections_titre; a child one names its parent. */
case class Selection(code: String, name: Option[String], listType: Option[Double], parentCode: Option[String],
                     default: Option[String])

object Selection {
  /**
   * Only code is required; name, list type, parent and default may be NULL.
   */
  val parser: RowParser[Selection] =
    get[String]("code") ~ get[Option[String]]("nom") ~ get[Option[Double]]("typeliste") ~
      get[Option[String]]("codeparent") ~ get[Option[String]]("defaut") map {
      case code ~ name ~ listType ~ parentCode ~ default => Selection(code, name, listType, parentCode, default)
    }

  /**
   * Play's writes macro leaves out fields that are None, so a top-level selection has no
   * parentCode key.
   */
  implicit val writes: OWrites[Selection] = Json.writes[Selection]
}
