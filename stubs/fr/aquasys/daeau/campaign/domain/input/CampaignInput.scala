// Stand-in for the maker's data library (fr.aquasys.daeau): the reader of a campaign request.
package fr.aquasys.daeau.campaign.domain.input

import fr.aquasys.utils.CommonReadUtil.{idReads, userReads}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads

object CampaignInput {
  /** (campaign id, user login) */
  val idAndUserRead: Reads[(Int, String)] = (idReads and userReads).tupled
}
