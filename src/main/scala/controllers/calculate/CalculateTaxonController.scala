/*
 * Handles a JSON message naming a station and optional operation ids, and builds summed
 * enumeration records for taxa defined as calculated from other taxa. The flow validates the
 * message, checks that the qualitometer exists, loads the calculation definitions, and builds
 * records per operation from its hydrobiological list. It then inserts only the records not
 * already stored and returns a JSON string with counts. Every failure is returned as a JSON error
 * string rather than thrown.
 */
package controllers.calculate

import javax.inject.Inject

import fr.aquasys.daeau.quality.itf.{HydrobioDao, QualitometerDao}
import fr.aquasys.daeau.quality.model.QualitometerOperationList
import fr.aquasys.daeau.referentials.taxon.itf.TaxonDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}
import play.api.libs.functional.syntax._

class CalculateTaxonController @Inject()(implicit qualitometerDao: QualitometerDao, hydrobioDao: HydrobioDao, taxonDao: TaxonDao,
                                         logUtil: LogUtil) {

  /**
   * "id" is required; a missing "idOperations" gives None, which selects all hydrobio operations
   * of the station.
   */
  val operationsRead: Reads[(Int, Option[Seq[Int]])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "idOperations").readNullable[Seq[Int]]
    ).tupled

  def calculateTaxons(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(operationsRead).fold(
      error => {
        logUtil.error("Error validate Json to calculate taxons for station operations :\n"
          + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      result => {
        val (idStation, idOperations) = result
        qualitometerDao.get(idStation)  match {
          case Some(_) =>
            val taxons = taxonDao.getCalculateTaxons
            // Taxa with no or empty calculTaxonCode are dropped, which guarantees the .get below a
            // value; the code list is split on ";" or ",", so "A;B,C" gives A, B and C.
            val filterParameters = taxons.filter(_.calculTaxonCode.getOrElse("").nonEmpty)
            // taxon code -> codes of the taxons it is calculated from
            val calculateTaxons = filterParameters.map { param =>
              (param.code, param.calculTaxonCode.get.split(";|,").toSeq)
            }.toMap[String, Seq[String]]
            val operations = idOperations match {
              case Some(opeIds) => hydrobioDao.getOperations(idStation, opeIds)
              case None => hydrobioDao.getHydrobioOperations(idStation)
            }

            val newList = operations.map { ope =>
              (ope, hydrobioDao.getOperationList(idStation, ope.id.toInt))
            }.flatMap { case (ope, hydrobioList) =>
              // For each source code only the first list entry with that taxon is taken, so
              // repeated entries for one code are counted once.
              calculateTaxons.map { paramCodAndTaxonCodeCalc =>
                paramCodAndTaxonCodeCalc -> paramCodAndTaxonCodeCalc._2.flatMap { taxonCd =>
                  hydrobioList.find(_.taxon.contains(taxonCd))
                }
              }.filter { case (paramCodeAndCalculateTaxonCode, listOfBiology) =>
                // A calculated taxon with no matching source entries in this operation produces no
                // record.
                listOfBiology.nonEmpty
              }.map { case ((testedCode, calculTaxonCd), listOfBiology) =>
                  // A missing enumeration counts as 0; for example, sources with A = 3 and A =
                  // None give A = 3.
                  val calculatedValueA = listOfBiology.map(_.enumerationA.getOrElse(0d)).sum
                  val calculatedValueB = listOfBiology.map(_.enumerationB.getOrElse(0d)).sum
                  val calculatedValueC = listOfBiology.map(_.enumerationC.getOrElse(0d)).sum
                  val calculatedValueC2 = listOfBiology.map(_.enumerationC2.getOrElse(0d)).sum
                  QualitometerOperationList(idStation, ope.id, 0, taxon = Some(testedCode), enumerationA = Some(calculatedValueA),
                    enumerationB = Some(calculatedValueB), enumerationC = Some(calculatedValueC),
                    enumerationC2 = Some(calculatedValueC2))
              }
            }

            val listToInsert = newList.filter { hl =>
              // taxon was set to Some when the record was built; existence is checked per station,
              // operation and taxon.
              !hydrobioDao.isOperationListExist(idStation, hl.operation.toInt, hl.taxon.get)
            }

            // The values returned by insertHydrobioList are summed into nbInsert.
            val nbInsert = listToInsert.map { hl =>
              hydrobioDao.insertHydrobioList(hl.qualitometer, hl.operation, hl)
            }.sum

          // alreadyExist is the number of built records minus the number selected for insertion.
          Json.obj("alreadyExist" -> (newList.length - listToInsert.length),
            "insert" -> nbInsert).toString()

          case None =>
            // An unknown station is logged and answered with the same 400 error as invalid JSON.
            logUtil.error("Qualitometer doesn't exist for id " + idStation)
            Json.obj("error" -> 400).toString()
        }
      }
    )
  }
}
