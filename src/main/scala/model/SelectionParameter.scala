/*
 * Maps a row of selection parameters to SelectionParameter. The code and num columns together
 * place a parameter within its selection.
 */
package model

import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.json.Reads

/** A parameter of a selection (analyses_parametres_selections), numbered within its code. */
case class SelectionParameter(code: String, num: Int, parameterCode: Option[String], unitCode: Option[String],
                              listType: Option[Double])

object SelectionParameter {
  /**
   * code and num are required; a NULL in either one fails the row, while the parameter, unit and
   * list type may be NULL.
   */
  val parser: RowParser[SelectionParameter] =
    get[String]("code") ~ get[Int]("num") ~ get[Option[String]]("codeparametre") ~ get[Option[String]]("codeunite") ~
      get[Option[Double]]("typeliste") map {
      // num counts from 1 in the order the parameters were given, as the selection tests read back
      // "1" and "2".
      case code ~ num ~ parameterCode ~ unitCode ~ listType => SelectionParameter(code, num, parameterCode, unitCode, listType)
    }

  /**
   * Shared reader of a code from a request, taken from CommonReadUtil.
   */
  val codeRead: Reads[String] = CommonReadUtil.codeReads
}
