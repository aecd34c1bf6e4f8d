// Stand-in for the maker's data library (fr.aquasys.daeau): the quality stations.
package fr.aquasys.daeau.quality.itf

import _root_.domain.input.QualitometerNetworkLinkInput
import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.{Qualitometer, QualitometerPoint}
import fr.aquasys.daeau.station.links.contributor.QualitometerProducers
import org.joda.time.DateTime
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormQualitometerDao])
trait QualitometerDao {
  def get(id: Double): Option[Qualitometer]

  /** The stations the user may see: all for an administrator, else those granted to the login. */
  def getAll(user: String): Seq[Qualitometer]

  /** The stations of the ids, all of them for None. */
  def getByIds(ids: Option[Seq[Double]]): Seq[Qualitometer]
  def getByWatershed(code: String): Seq[Qualitometer]
  def getByWaterMass(code: String): Seq[Qualitometer]
  def getTypes: Seq[(String, Option[String])]
  /** (code, name) */
  def getWaterMass(id: Double): Option[(String, Option[String])]
  def getProducers(ids: Seq[Double]): Seq[QualitometerProducers]
  /** The network links of the station, of every station for None. */
  def getNetworkLinks(id: Option[Double]): Seq[QualitometerNetworkLinkInput]
  def setNetworkLinks(id: Double, links: Seq[QualitometerNetworkLinkInput], replace: Boolean = true): Int
  /** Creates the station under a new id, with its links; returns the id. */
  def create(qualitometer: Qualitometer, links: Seq[QualitometerNetworkLinkInput], user: String): Double
  def update(qualitometer: Qualitometer, user: String): Int
  def delete(id: Double): Int
  /** Deletes the station's operations with what hangs on them, samples and analyses; the station stays. */
  def deleteData(id: Double): Int
  /** The stations' points; only those where a sample was taken if sampled. */
  def getPoints(ids: Seq[Double], sampled: Boolean = false): Seq[QualitometerPoint]
  def getUniqPoints: Seq[QualitometerPoint]
  /** The stations' points, located at their station when they have no coordinates. */
  def getLocations(ids: Seq[Double]): Seq[QualitometerPoint]
  /** Creates the point, numbered after the station's last one when it has no number. */
  def createPoint(point: QualitometerPoint): Int
  def deletePoints(id: Double): Int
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

  private def stations(where: String, params: NamedParameter*): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL(s"select * from qualitometres where $where order by codequalitometre").on(params: _*).as(Qualitometer.parser.*)
  }

  override def getByIds(ids: Option[Seq[Double]]): Seq[Qualitometer] = ids match {
    case None => stations("true")
    case Some(Nil) => Nil
    case Some(s) => stations("codequalitometre in ({ids})", "ids" -> s)
  }

  override def getByWatershed(code: String): Seq[Qualitometer] = stations("codebassinversant = {code}", "code" -> code)

  override def getByWaterMass(code: String): Seq[Qualitometer] = stations("codemassedeau = {code}", "code" -> code)

  override def getTypes: Seq[(String, Option[String])] = database.withConnection { implicit c =>
    SQL"select codetype, libelle from qualitometres_types order by codetype".as((str(1) ~ SqlParser.get[Option[String]](2)).map(flatten).*)
  }

  override def getWaterMass(id: Double): Option[(String, Option[String])] = database.withConnection { implicit c =>
    SQL"""select m.codemassedeau, m.nom from qualitometres q join masses_eau m on m.codemassedeau = q.codemassedeau
          where q.codequalitometre = $id""".as((str(1) ~ SqlParser.get[Option[String]](2)).map(flatten).singleOpt)
  }

  override def getProducers(ids: Seq[Double]): Seq[QualitometerProducers] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    val rows = SQL"""select distinct codequalitometre, codeproducteur from qualitometres_points_operations
          where codequalitometre in ($ids) and codeproducteur is not null order by codeproducteur""".as((double(1) ~ double(2)).map(flatten).*)
    ids.map(id => QualitometerProducers(id, rows.filter(_._1 == id).map(_._2)))
  }

  private val linkParser = SqlParser.get[Double]("codequalitometre") ~ str("codereseau") ~ SqlParser.get[Option[DateTime]]("datedebut") ~
    SqlParser.get[Option[DateTime]]("datefin") map { case id ~ network ~ start ~ end => QualitometerNetworkLinkInput(id, network, start, end) }

  override def getNetworkLinks(id: Option[Double]): Seq[QualitometerNetworkLinkInput] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_reseaux where codequalitometre = coalesce($id, codequalitometre)
          order by codequalitometre, codereseau, datedebut""".as(linkParser.*)
  }

  private def insertLinks(id: Double, links: Seq[QualitometerNetworkLinkInput])(implicit c: java.sql.Connection): Int = links.map(l =>
    SQL"""insert into qualitometres_reseaux(codequalitometre, codereseau, datedebut, datefin)
          values ($id, ${l.idNetwork}, ${l.startDate}, ${l.endDate})""".executeUpdate()).sum

  override def setNetworkLinks(id: Double, links: Seq[QualitometerNetworkLinkInput], replace: Boolean): Int = database.withTransaction { implicit c =>
    if (replace) SQL"delete from qualitometres_reseaux where codequalitometre = $id".executeUpdate()
    insertLinks(id, links)
  }

  private def updateWC(q: Qualitometer, user: String)(implicit c: java.sql.Connection): Int =
    SQL"""update qualitometres set code = ${q.code}, nom = ${q.name}, typequalitometre = ${q.stationType}, x = ${q.x}, y = ${q.y},
          projection = ${q.projection}, altitude = ${q.altitude}, codecommune = ${q.townCode}, codebassinversant = ${q.watershed},
          codemassedeau = ${q.waterMass}, codecontact = ${q.contact}, datemaj = now(), loginmaj = $user
          where codequalitometre = ${q.id}""".executeUpdate()

  override def create(q: Qualitometer, links: Seq[QualitometerNetworkLinkInput], user: String): Double = database.withTransaction { implicit c =>
    val id = SQL"select coalesce(max(codequalitometre), 0) + 1 from qualitometres".as(double(1).single)
    SQL"insert into qualitometres(codequalitometre, code) values ($id, ${q.code})".executeUpdate()
    updateWC(q.copy(id = id), user)
    insertLinks(id, links)
    id
  }

  override def update(q: Qualitometer, user: String): Int = database.withConnection { implicit c => updateWC(q, user) }

  override def delete(id: Double): Int = database.withTransaction { implicit c =>
    deleteDataWC(id)
    SQL"delete from qualitometres_reseaux where codequalitometre = $id".executeUpdate()
    SQL"delete from qualitometres_points where codequalitometre = $id".executeUpdate()
    SQL"delete from qualitometres where codequalitometre = $id".executeUpdate()
  }

  private def deleteDataWC(id: Double)(implicit c: java.sql.Connection): Int =
    Seq("qualitometres_operations_indices", "qualitometres_operations_prelevements", "qualitometres_operations_recouvrements",
      "qualitometres_operations_microprelevements", "qualitometres_operations_conditions_environnementales",
      "qualitometres_operations_reseaux", "prelevements_finalites").map(table =>
      SQL"delete from #$table where codequalitometre = $id".executeUpdate()).sum +
      SQL"delete from prelevements_echantillons where qualitometerid = $id".executeUpdate() +
      SQL"delete from chroniques_analyses where codequalitometre = $id".executeUpdate() +
      SQL"delete from prelevements where codequalitometre = $id".executeUpdate() +
      SQL"delete from qualitometres_points_operations where codequalitometre = $id".executeUpdate()

  override def deleteData(id: Double): Int = database.withTransaction { implicit c => deleteDataWC(id) }

  override def getPoints(ids: Seq[Double], sampled: Boolean): Seq[QualitometerPoint] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    SQL"""select * from qualitometres_points pt where codequalitometre in ($ids) and (${!sampled} or exists (select 1 from
          prelevements p where p.codequalitometre = pt.codequalitometre and p.codepoint = pt.codepoint))
          order by codequalitometre, codepoint""".as(QualitometerPoint.parser.*)
  }

  override def getUniqPoints: Seq[QualitometerPoint] = database.withConnection { implicit c =>
    SQL"""select distinct on (identifiant) * from qualitometres_points where identifiant is not null
          order by identifiant, codequalitometre, codepoint""".as(QualitometerPoint.parser.*)
  }

  override def getLocations(ids: Seq[Double]): Seq[QualitometerPoint] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    SQL"""select pt.codequalitometre, pt.codepoint, pt.identifiant, pt.libelle, coalesce(pt.x, q.x) x, coalesce(pt.y, q.y) y,
          case when pt.x is null then q.projection else pt.projection end projection
          from qualitometres_points pt join qualitometres q on q.codequalitometre = pt.codequalitometre
          where pt.codequalitometre in ($ids) order by pt.codequalitometre, pt.codepoint""".as(QualitometerPoint.parser.*)
  }

  override def createPoint(p: QualitometerPoint): Int = database.withConnection { implicit c =>
    SQL"""insert into qualitometres_points(codequalitometre, codepoint, identifiant, libelle, x, y, projection)
          select ${p.qualitometer}, coalesce(${p.idPoint}, max(codepoint) + 1, 1), ${p.code}, ${p.name}, ${p.x}, ${p.y}, ${p.projection}
          from qualitometres_points where codequalitometre = ${p.qualitometer}""".executeUpdate()
  }

  override def deletePoints(id: Double): Int = database.withConnection { implicit c =>
    SQL"delete from qualitometres_points where codequalitometre = $id".executeUpdate()
  }
}
