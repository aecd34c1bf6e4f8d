// Stand-in for the maker's data library (fr.aquasys.daeau): the parameters referential.
package fr.aquasys.daeau.referentials.parameter.itf

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import jakarta.inject.Inject
import play.api.db.Database

/** A parameter computed from others: computedParameterCode lists their codes (";" or "," between). */
case class CalculateParameter(code: String, computedParameterCode: Option[String])

@ImplementedBy(classOf[AnormParameterDao])
trait ParameterDao {
  def getCalculateParameter: Seq[CalculateParameter]
}

class AnormParameterDao @Inject()(database: Database) extends ParameterDao {
  override def getCalculateParameter: Seq[CalculateParameter] = database.withConnection { implicit c =>
    SQL"select codeparametre, codeparametrecalcule from parametres where codeparametrecalcule is not null order by codeparametre"
      .as((str(1) ~ get[Option[String]](2)).map { case code ~ computed => CalculateParameter(code, computed) }.*)
  }
}
