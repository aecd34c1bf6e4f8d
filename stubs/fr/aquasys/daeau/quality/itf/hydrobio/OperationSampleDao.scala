// Stand-in for the maker's data library (fr.aquasys.daeau): the elementary samples of hydrobio operations.
package fr.aquasys.daeau.quality.itf.hydrobio

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.hydrobio.OperationSample
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormOperationSampleDao])
trait OperationSampleDao {
  def getAllQualitometer(qualitometer: Int): Seq[OperationSample]
  def getAllOperation(qualitometer: Int, operation: Int): Seq[OperationSample]
  /** Inserts the sample under the next id of the operation; the number of rows inserted. */
  def create(sample: OperationSample): Int
  def update(sample: OperationSample): Int
  def delete(qualitometer: Int, operation: Int, id: Int): Int
}

class AnormOperationSampleDao @Inject()(database: Database) extends OperationSampleDao {
  override def getAllQualitometer(qualitometer: Int): Seq[OperationSample] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_operations_microprelevements where codequalitometre = $qualitometer
          order by codeoperation, nummicroprelevement""".as(OperationSample.parser.*)
  }

  override def getAllOperation(qualitometer: Int, operation: Int): Seq[OperationSample] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_operations_microprelevements where codequalitometre = $qualitometer
          and codeoperation = $operation order by nummicroprelevement""".as(OperationSample.parser.*)
  }

  override def create(s: OperationSample): Int = database.withConnection { implicit c =>
    SQL"""insert into qualitometres_operations_microprelevements(codequalitometre, codeoperation, nummicroprelevement,
            codesubstrat, vitesse, hauteureau, phase, commentaire)
          select ${s.qualitometerId}, ${s.operationId}, coalesce(max(nummicroprelevement), 0) + 1, ${s.substrate}, ${s.speed},
            ${s.waterHeight}, ${s.phase}, ${s.comment} from qualitometres_operations_microprelevements
          where codequalitometre = ${s.qualitometerId} and codeoperation = ${s.operationId}""".executeUpdate()
  }

  override def update(s: OperationSample): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_operations_microprelevements set codesubstrat = ${s.substrate}, vitesse = ${s.speed},
            hauteureau = ${s.waterHeight}, phase = ${s.phase}, commentaire = ${s.comment}
          where codequalitometre = ${s.qualitometerId} and codeoperation = ${s.operationId}
          and nummicroprelevement = ${s.id}""".executeUpdate()
  }

  override def delete(qualitometer: Int, operation: Int, id: Int): Int = database.withConnection { implicit c =>
    SQL"""delete from qualitometres_operations_microprelevements where codequalitometre = $qualitometer
          and codeoperation = $operation and nummicroprelevement = $id""".executeUpdate()
  }
}
