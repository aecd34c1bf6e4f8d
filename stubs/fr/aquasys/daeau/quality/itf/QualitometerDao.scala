// Stand-in for the maker's data library (fr.aquasys.daeau): the quality stations.
package fr.aquasys.daeau.quality.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.Qualitometer
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormQualitometerDao])
trait QualitometerDao {
  def get(id: Double): Option[Qualitometer]

  /** The stations the user may see: all for an administrator, else those granted to the login. */
  def getAll(user: String): Seq[Qualitometer]
}

class AnormQualitometerDao @Inject()(database: Database) extends QualitometerDao {
  override def get(id: Double): Option[Qualitometer] = database.withConnection { implicit c =>
    SQL"select * from qualitometres where codequalitometre = $id".as(Qualitometer.parser.singleOpt)
  }

  override def getAll(user: String): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres q where exists (select 1 from utilisateurs u where u.login = $user and u.isadmin = '1')
            or codequalitometre in (select codestation from utilisateurs_stations where login = $user)
          order by codequalitometre""".as(Qualitometer.parser.*)
  }
}
