// Stand-in for the maker's data library (fr.aquasys.daeau): the taxons referential (taxons).
package fr.aquasys.daeau.referentials.taxon.itf

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import jakarta.inject.Inject
import play.api.db.Database

/** A taxon computed from others: calculTaxonCode lists their codes (";" or "," between). */
case class CalculateTaxon(code: String, calculTaxonCode: Option[String])

@ImplementedBy(classOf[AnormTaxonDao])
trait TaxonDao {
  def getCalculateTaxons: Seq[CalculateTaxon]
}

class AnormTaxonDao @Inject()(database: Database) extends TaxonDao {
  override def getCalculateTaxons: Seq[CalculateTaxon] = database.withConnection { implicit c =>
    SQL"select codetaxon, codetaxoncalcule from taxons where codetaxoncalcule is not null order by codetaxon"
      .as((str(1) ~ get[Option[String]](2)).map { case code ~ computed => CalculateTaxon(code, computed) }.*)
  }
}
