// Stand-in for the maker's data library (fr.aquasys.daeau): hydrobio operations and their taxon
// lists (qualitometres_operations_prelevements).
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.model.QualitometerOperationList
import jakarta.inject.Inject
import _root_.model.Operation
import play.api.db.Database

@ImplementedBy(classOf[AnormHydrobioDao])
trait HydrobioDao {
  def getOperations(qualitometer: Int, operations: Seq[Int]): Seq[Operation]
  /** The operations of the station that have a taxon list. */
  def getHydrobioOperations(qualitometer: Int): Seq[Operation]
  def getOperationList(qualitometer: Int, operation: Int): Seq[QualitometerOperationList]
  def isOperationListExist(qualitometer: Int, operation: Int, taxon: String): Boolean
  /** Inserts the row under the next list id of the operation. */
  def insertHydrobioList(qualitometer: Double, operation: Double, list: QualitometerOperationList): Int
  def getAllOperationList(qualitometer: Int): Seq[QualitometerOperationList]
  def updateHydrobioList(list: QualitometerOperationList): Int
  def deleteHydrobioList(qualitometer: Int, operation: Int, id: Int): Int
}

class AnormHydrobioDao @Inject()(database: Database, qualityDao: QualityDao) extends HydrobioDao {
  override def getOperations(qualitometer: Int, operations: Seq[Int]): Seq[Operation] =
    qualityDao.getOperations(QualityFilter(Some(Seq(qualitometer)), Some(operations)))

  override def getHydrobioOperations(qualitometer: Int): Seq[Operation] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_points_operations o where codequalitometre = $qualitometer and exists
          (select 1 from qualitometres_operations_prelevements l where l.codequalitometre = o.codequalitometre
           and l.codeoperation = o.codeoperation) order by datedebut, codeoperation""".as(Operation.parser.*)
  }

  override def getOperationList(qualitometer: Int, operation: Int): Seq[QualitometerOperationList] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_operations_prelevements where codequalitometre = $qualitometer
          and codeoperation = $operation order by numprelevement""".as(QualitometerOperationList.parser.*)
  }

  override def isOperationListExist(qualitometer: Int, operation: Int, taxon: String): Boolean = database.withConnection { implicit c =>
    SQL"""select exists (select 1 from qualitometres_operations_prelevements where codequalitometre = $qualitometer
          and codeoperation = $operation and codetaxon = $taxon)""".as(scalar[Boolean].single)
  }

  override def insertHydrobioList(qualitometer: Double, operation: Double, l: QualitometerOperationList): Int = database.withConnection { implicit c =>
    SQL"""insert into qualitometres_operations_prelevements(codequalitometre, codeoperation, numprelevement, codetaxon,
            denombrementa, denombrementb, denombrementc, denombrementc2)
          select $qualitometer, $operation, coalesce(max(numprelevement), 0) + 1, ${l.taxon}, ${l.enumerationA},
            ${l.enumerationB}, ${l.enumerationC}, ${l.enumerationC2} from qualitometres_operations_prelevements
          where codequalitometre = $qualitometer and codeoperation = $operation""".executeUpdate()
  }

  override def getAllOperationList(qualitometer: Int): Seq[QualitometerOperationList] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_operations_prelevements where codequalitometre = $qualitometer
          order by codeoperation, numprelevement""".as(QualitometerOperationList.parser.*)
  }

  override def updateHydrobioList(l: QualitometerOperationList): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_operations_prelevements set codetaxon = ${l.taxon}, denombrementa = ${l.enumerationA},
            denombrementb = ${l.enumerationB}, denombrementc = ${l.enumerationC}, denombrementc2 = ${l.enumerationC2}
          where codequalitometre = ${l.qualitometer} and codeoperation = ${l.operation} and numprelevement = ${l.id}""".executeUpdate()
  }

  override def deleteHydrobioList(qualitometer: Int, operation: Int, id: Int): Int = database.withConnection { implicit c =>
    SQL"""delete from qualitometres_operations_prelevements where codequalitometre = $qualitometer
          and codeoperation = $operation and numprelevement = $id""".executeUpdate()
  }
}
