// Stand-in for the maker's data library (fr.aquasys.daeau): the stations where a taxon was listed or a job imported analyses.
package fr.aquasys.daeau.quality.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.QualitometerListJobFilter
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormQualitometerListDao])
trait QualitometerListDao {
  /** The stations, among those the user may see, whose hydrobio lists hold the taxon. */
  def getQualitometersByTaxon(taxonCode: String, user: String): Seq[QualitometerListOutput]

  def getQualitometersCodeByJob(filter: QualitometerListJobFilter): Seq[QualitometerListOutput]
}

class AnormQualitometerListDao @Inject()(database: Database) extends QualitometerListDao {
  override def getQualitometersByTaxon(taxonCode: String, user: String): Seq[QualitometerListOutput] = database.withConnection { implicit c =>
    SQL"""select q.codequalitometre, q.code, q.nom from qualitometres q
          where q.codequalitometre in (select codequalitometre from qualitometres_operations_prelevements where codetaxon = $taxonCode)
            and (exists (select 1 from utilisateurs u where u.login = $user and u.isadmin = '1')
              or q.codequalitometre in (select codestation from utilisateurs_stations where login = $user))
          order by q.codequalitometre""".as(QualitometerListOutput.parser.*)
  }

  override def getQualitometersCodeByJob(filter: QualitometerListJobFilter): Seq[QualitometerListOutput] = database.withConnection { implicit c =>
    SQL"""select q.codequalitometre, q.code, q.nom from qualitometres q
          where q.codequalitometre in (select codequalitometre from chroniques_analyses where jobexecutionid = ${filter.jobExecutionId})
          order by q.codequalitometre""".as(QualitometerListOutput.parser.*)
  }
}
