// Stand-in for the maker's data library (fr.aquasys.daeau): the environmental conditions of the operations.
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser.scalar
import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.aquasys.daeau.quality.model.EnvironmentalCondition
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormEnvironmentalConditionDao])
trait EnvironmentalConditionDao {
  def search(filter: QualityFilter): Seq[EnvironmentalCondition]
  def getAll(idQualitometer: Double, idOperation: Double): Seq[EnvironmentalCondition]

  /** (the new condition's id, the count inserted) */
  def create(idQualitometer: Double, idOperation: Double, input: EnvironmentalConditionInput): (Double, Int)

  def update(idQualitometer: Double, idOperation: Double, id: Double, input: EnvironmentalConditionInput): Int
  def delete(idQualitometer: Double, idOperation: Double, id: Double): Int
}

class AnormEnvironmentalConditionDao @Inject()(database: Database) extends EnvironmentalConditionDao {
  private val t = "qualitometres_operations_conditions_environnementales"

  override def search(filter: QualityFilter): Seq[EnvironmentalCondition] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter.copy(sampleIds = None, jobExecutionId = None), "e", "e.datemesure")
    SQL(s"select * from $t e where $where order by e.codequalitometre, e.codeoperation, e.codecondition")
      .on(params: _*).as(EnvironmentalCondition.parser.*)
  }

  override def getAll(q: Double, o: Double): Seq[EnvironmentalCondition] = database.withConnection { implicit c =>
    SQL"select * from #$t where codequalitometre = $q and codeoperation = $o order by codecondition".as(EnvironmentalCondition.parser.*)
  }

  override def create(q: Double, o: Double, i: EnvironmentalConditionInput): (Double, Int) = database.withTransaction { implicit c =>
    val id = SQL"select coalesce(max(codecondition), 0) + 1 from #$t where codequalitometre = $q and codeoperation = $o".as(scalar[Double].single)
    (id, SQL"""insert into #$t (codequalitometre, codeoperation, codecondition, codeparametre, datemesure, valeur, codeunite, commentaire)
               values ($q, $o, $id, ${i.parameterCode}, ${i.measureDate}, ${i.value}, ${i.unitCode}, ${i.comment})""".executeUpdate())
  }

  override def update(q: Double, o: Double, id: Double, i: EnvironmentalConditionInput): Int = database.withConnection { implicit c =>
    SQL"""update #$t set codeparametre = ${i.parameterCode}, datemesure = ${i.measureDate}, valeur = ${i.value}, codeunite = ${i.unitCode},
          commentaire = ${i.comment} where codequalitometre = $q and codeoperation = $o and codecondition = $id""".executeUpdate()
  }

  override def delete(q: Double, o: Double, id: Double): Int = database.withConnection { implicit c =>
    SQL"delete from #$t where codequalitometre = $q and codeoperation = $o and codecondition = $id".executeUpdate()
  }
}
