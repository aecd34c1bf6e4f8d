/*
 * Builds a JSON array string that gives, for each qualitometer the caller may access, how many
 * operations fall in each calendar year. The message is parsed for ids, filtered by user and
 * module permissions, queried, then grouped by station and by year.
 */
package controllers

import domain.QualitometerSituation
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

class QualitySituationController @Inject() (
    implicit qualityDao: QualityDao,
    userStationDao: UserStationDao,
    logUtil: LogUtil
) {

    /**
     * All three fields must be present for validation to pass.
     */
    implicit val situationRead: Reads[(Seq[Double], String, String)] = (
        (JsPath \ "ids").read[Seq[Double]] and
            (JsPath \ "user").read[String] and
            (JsPath \ "module").read[String]
        ).tupled

    def getQualitometerSituation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {

        message.validate(situationRead).fold(
            _ => ErrorUtil.getJsonError(logUtil, "Can't get qualitometer id", 400),
            qualitometerIds => {

                val (ids, _, _) = qualitometerIds

                // The permission check uses the method's user and module arguments, not the user
                // and module fields parsed from the message.
                val authorizedIds = CommonReadUtil.getAllowedQualitometerIds(user, ids, module, userStationDao)

                val operationsDates: Seq[(Double, DateTime)] = qualityDao.getSituation(authorizedIds)

                val groupedQualitos: Map[Double, Seq[(Double, DateTime)]] = operationsDates.groupBy(_._1)

                // For example, station 12.0 with operations in 2019, 2019 and 2021 gives yearCount
                // Seq(Seq(2019, 2), Seq(2021, 1)); because groupBy returns a Map, neither stations
                // nor years come out in a fixed order.
                val finalData = groupedQualitos.values.toSeq.map { couples =>
                    // The head call cannot fail, since every group that groupBy produces is
                    // non-empty.
                    val qualitoId: Double = couples.head._1
                    val yearCount = couples.map(_._2.getYear).groupBy(identity).toSeq.map { couple =>
                        Seq(couple._1, couple._2.length)
                    }
                    QualitometerSituation(qualitoId, yearCount)
                }

                "[" + finalData.map(_.toStringLight).mkString(",") + "]"
            }
        )
    }
}
