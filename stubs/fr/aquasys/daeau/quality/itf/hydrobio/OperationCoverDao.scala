// Stand-in for the maker's data library (fr.aquasys.daeau): the substrate covers of hydrobio operations.
package fr.aquasys.daeau.quality.itf.hydrobio

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.hydrobio.OperationCover
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormOperationCoverDao])
trait OperationCoverDao {
  def getAllQualitometer(qualitometer: Int): Seq[OperationCover]
  def getAllOperation(qualitometer: Int, operation: Int): Seq[OperationCover]
  /** Inserts the cover under the next id of the operation; the number of rows inserted. */
  def create(cover: OperationCover): Int
  def update(cover: OperationCover): Int
  def delete(qualitometer: Int, operation: Int, id: Int): Int
}

class AnormOperationCoverDao @Inject()(database: Database) extends OperationCoverDao {
  override def getAllQualitometer(qualitometer: Int): Seq[OperationCover] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_operations_recouvrements where codequalitometre = $qualitometer
          order by codeoperation, numrecouvrement""".as(OperationCover.parser.*)
  }

  override def getAllOperation(qualitometer: Int, operation: Int): Seq[OperationCover] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_operations_recouvrements where codequalitometre = $qualitometer
          and codeoperation = $operation order by numrecouvrement""".as(OperationCover.parser.*)
  }

  override def create(o: OperationCover): Int = database.withConnection { implicit c =>
    SQL"""insert into qualitometres_operations_recouvrements(codequalitometre, codeoperation, numrecouvrement, codesubstrat, recouvrement)
          select ${o.qualitometerId}, ${o.operationId}, coalesce(max(numrecouvrement), 0) + 1, ${o.substrate}, ${o.cover}
          from qualitometres_operations_recouvrements where codequalitometre = ${o.qualitometerId}
          and codeoperation = ${o.operationId}""".executeUpdate()
  }

  override def update(o: OperationCover): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_operations_recouvrements set codesubstrat = ${o.substrate}, recouvrement = ${o.cover}
          where codequalitometre = ${o.qualitometerId} and codeoperation = ${o.operationId} and numrecouvrement = ${o.id}"""
      .executeUpdate()
  }

  override def delete(qualitometer: Int, operation: Int, id: Int): Int = database.withConnection { implicit c =>
    SQL"""delete from qualitometres_operations_recouvrements where codequalitometre = $qualitometer
          and codeoperation = $operation and numrecouvrement = $id""".executeUpdate()
  }
}
