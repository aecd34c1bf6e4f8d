// Stand-in for the maker's data library (fr.aquasys.daeau): taxons found in the hydrobio lists,
// dated by their operation.
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.SearchTaxonsInput
import fr.aquasys.daeau.quality.model.{QualitometerOperationList, TaxonLight}
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormTaxonsDao])
trait TaxonsDao {
  def searchTaxons(criterias: SearchTaxonsInput): Seq[QualitometerOperationList]
  /** One row per list row: station, operation, date, taxon and the total of its counts. */
  def searchTaxonsLight(criterias: SearchTaxonsInput): Seq[TaxonLight]
  /** The distinct (station, date, taxon). */
  def searchTaxonsUltraLight(criterias: SearchTaxonsInput): Seq[TaxonLight]
}

class AnormTaxonsDao @Inject()(database: Database) extends TaxonsDao {
  private def search[A](select: String, c: SearchTaxonsInput, parser: RowParser[A]): Seq[A] = database.withConnection { implicit co =>
    val (where, params) = QualityFilter.where(QualityFilter(c.stations, startDate = c.startDate, endDate = c.endDate), "l", "o.datedebut")
    val taxons = c.taxons.map(t => NamedParameter("taxons", t.toArray[String]))
    SQL(s"""$select from qualitometres_operations_prelevements l join qualitometres_points_operations o
              on o.codequalitometre = l.codequalitometre and o.codeoperation = l.codeoperation
            where $where ${taxons.fold("")(_ => "and l.codetaxon = any({taxons})")} order by l.codequalitometre, o.datedebut""")
      .on(params ++ taxons: _*).as(parser.*)
  }

  override def searchTaxons(c: SearchTaxonsInput): Seq[QualitometerOperationList] =
    search("select l.*", c, QualitometerOperationList.parser)

  override def searchTaxonsLight(c: SearchTaxonsInput): Seq[TaxonLight] =
    search("""select l.codequalitometre, o.datedebut, l.codeoperation, l.codetaxon, coalesce(l.denombrementa, 0) +
              coalesce(l.denombrementb, 0) + coalesce(l.denombrementc, 0) + coalesce(l.denombrementc2, 0) total""", c,
      get[Double](1) ~ get[Option[DateTime]](2) ~ get[Double](3) ~ get[Option[String]](4) ~ get[Double](5) map {
        case q ~ date ~ o ~ taxon ~ total => TaxonLight(q, Some(o), date, taxon, Some(total))
      })

  override def searchTaxonsUltraLight(c: SearchTaxonsInput): Seq[TaxonLight] =
    search("select distinct l.codequalitometre, o.datedebut, l.codetaxon", c,
      get[Double](1) ~ get[Option[DateTime]](2) ~ get[Option[String]](3) map {
        case q ~ date ~ taxon => TaxonLight(q, None, date, taxon, None)
      })
}
