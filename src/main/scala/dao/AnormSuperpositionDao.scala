/*
 * Stores superposition lists in the qualitometres_superpositions table through Anorm on a Play
 * Database, keyed by the numeric codeliste column. Each method borrows its own connection, so
 * calls share no transaction or state beyond the table itself. create picks the next code itself
 * and stamps the caller's login and the current time, and update restamps both. getAll then finds
 * rows by that stored login, so a list is listed under whoever last saved it.
 */
package dao

import java.util.Date

import anorm.SqlParser.scalar
import anorm._
import dao.itf.SuperpositionDao
import domain.Superposition
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The Database is injected, and every method wraps its work in withConnection, which hands the
 * connection back when the block ends.
 */
class AnormSuperpositionDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SuperpositionDao {

  /**
   * Matches on loginmaj, the column create and update fill with the user argument; yields an empty
   * Seq when that login owns no rows.
   */
  override def getAll(login: String): Seq[Superposition] = {
    database.withConnection { c =>
      SQL"select * from qualitometres_superpositions where loginmaj = $login".as(Superposition.parser.*)(c)
    }
  }

  /**
   * singleOpt gives None when no row has this code and fails if more than one does.
   */
  override def get(code: Double): Option[Superposition] = {
    database.withConnection { c =>
      SQL"select * from qualitometres_superpositions where codeliste = $code".as(Superposition.parser.singleOpt)(c)
    }
  }

  /**
   * Returns the generated code together with the inserted row count; any listCode already on the
   * superposition is ignored for the insert.
   */
  override def create(superposition: Superposition, user: String): (Double, Int) = {
    database.withConnection{ implicit c =>
      // coalesce yields 1 on an empty table, otherwise the highest code plus one, e.g. an existing
      // maximum of 7.0 gives 8.0; getOrElse covers a missing result the same way.
      val id = SQL("SELECT coalesce(max(codeliste)+1, 1) FROM qualitometres_superpositions").as(scalar[Double].singleOpt).getOrElse(1d)
      // Taken once so the datemaj written below matches the moment of creation.
      val date: Date = new DateTime().toDate
      // Each interpolated value is bound as a statement parameter rather than pasted into the SQL
      // text; column order here must match the VALUES order below.
      val result = SQL"""INSERT INTO qualitometres_superpositions (
              typeliste,
              codeliste,
              titre,
              datedebut,
              datefin,
              horizon,
              regroupement,
              parametre,
              unite,
              typeseuil,
              typeaffichage,
              categorieliste,
              typedonnees,
              seuil,
              selection,
              donneesupseuil,
              statut,
              qualification,
              support,
              phase,
              protocole,
              producteur,
              loginmaj,
              datemaj,
              codefiltre,
              codelabo,
              codequalitometre,
              typestation,
              codereseau)
           VALUES (
           ${superposition.listType},
           $id,
           ${superposition.title},
           ${superposition.startDate},
           ${superposition.endDate},
           ${superposition.horizon},
           ${superposition.grouping},
           ${superposition.parameter},
           ${superposition.unit},
           ${superposition.thresholdType},
           ${superposition.displayType},
           ${superposition.categoryList},
           ${superposition.researchType},
           ${superposition.threshold},
           ${superposition.selection},
           ${superposition.dataSupThreshold},
           ${superposition.status},
           ${superposition.qualification},
           ${superposition.support},
           ${superposition.stage},
           ${superposition.protocol},
           ${superposition.producer},
           $user,
           $date,
           ${superposition.filterCode},
           ${superposition.laboratoryCode},
           ${superposition.qualitometerId},
           ${superposition.stationType},
           ${superposition.network})""".executeUpdate()
      (id, result)
    }
  }

  /**
   * Targets the row whose codeliste equals superposition.listCode and returns the number of rows
   * changed, 0 when no such code exists; loginmaj and datemaj are overwritten on every call.
   */
  override def update(superposition: Superposition, user: String): Int = {
    database.withConnection { implicit c =>
      SQL"""UPDATE qualitometres_superpositions SET
           typeliste = ${superposition.listType},
           titre = ${superposition.title},
           datedebut = ${superposition.startDate},
           datefin = ${superposition.endDate},
           horizon = ${superposition.horizon},
           regroupement = ${superposition.grouping},
           parametre = ${superposition.parameter},
           unite = ${superposition.unit},
           typeseuil = ${superposition.thresholdType},
           typeaffichage = ${superposition.displayType},
           categorieliste = ${superposition.categoryList},
           typedonnees = ${superposition.researchType},
           seuil = ${superposition.threshold},
           selection = ${superposition.selection},
           donneesupseuil = ${superposition.dataSupThreshold},
           statut = ${superposition.status},
           qualification = ${superposition.qualification},
           support = ${superposition.support},
           phase = ${superposition.stage},
           protocole = ${superposition.protocol},
           producteur = ${superposition.producer},
           loginmaj = $user,
           datemaj = ${new DateTime().toDate},
           codefiltre = ${superposition.filterCode},
           codelabo = ${superposition.laboratoryCode},
           codequalitometre = ${superposition.qualitometerId},
           typestation = ${superposition.stationType},
           codereseau = ${superposition.network}
        WHERE codeliste = ${superposition.listCode}""".executeUpdate()
    }
  }

  /**
   * Returns how many rows were removed, which is 0 when the code is not present.
   */
  override def delete(listCode: Double): Int = {
    database.withConnection { implicit c =>
      SQL"DELETE FROM qualitometres_superpositions WHERE codeliste = $listCode".executeUpdate()
    }
  }
}
