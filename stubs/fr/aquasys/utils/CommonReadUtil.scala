// Stand-in for the maker's helper library (fr.aquasys.utils): common message readers and rights.
package fr.aquasys.utils

import fr.aquasys.daeau.user.itf.UserStationDao
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  val userReads: Reads[String] = (JsPath \ "user").read[String]
  val codeReads: Reads[String] = (JsPath \ "code").read[String]
  val userModuleReads: Reads[(String, String)] = ((JsPath \ "user").read[String] and (JsPath \ "module").read[String]).tupled

  /**
   * The ids among the given ones that the user may see in this module: all of them for an
   * administrator, else those granted to the user.
   */
  def getAllowedQualitometerIds(user: String, ids: Seq[Double], module: String, userStationDao: UserStationDao): Seq[Double] =
    userStationDao.getStationIds(user, module) match {
      case None => ids
      case Some(allowed) => ids.filter(allowed.contains)
    }
}
