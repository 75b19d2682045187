/*
 * Holds the profile screen's reusable composable pieces as object values, so each lambda is
 * created once rather than on every composition. Four of them wrap blocks defined elsewhere
 * through composableLambdaInstance and are cast to plain function types that take the Composer and
 * an Int explicitly. The rest are ordinary @Composable LazyItemScope lambdas: three section
 * headers and an item gap.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fennoro.app.R
import com.fennoro.app.ui.components.SectionHeader

public object ProfileScreenComposableSingletons {
  // Wraps the Profile* composable bodies of ProfileScreen.kt as restartable composable lambdas.
  @Suppress("UNCHECKED_CAST")
  internal val bannedNotice: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -290247929,
    tracked = false,
    block = ProfileBannedNotice,
  ) as Function2<Composer, Int, Unit>

  /**
   * Like bannedNotice, but cast to a list-item shape, so the caller passes the LazyItemScope
   * receiver as the first argument; its key differs from every other key here.
   */
  @Suppress("UNCHECKED_CAST")
  internal val emptyLeaderboard: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1613125737,
    tracked = false,
    block = ProfileEmptyLeaderboard,
  ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Same shape as bannedNotice, with no list receiver, so it is invoked outside a lazy list.
   */
  @Suppress("UNCHECKED_CAST")
  internal val supportCard: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1971863938,
    tracked = false,
    block = ProfileSupportCard,
  ) as Function2<Composer, Int, Unit>

  /**
   * The second wrapped list item; like emptyLeaderboard it needs a LazyItemScope passed in.
   */
  @Suppress("UNCHECKED_CAST")
  internal val leaderboardFooter: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1809128288,
    tracked = false,
    block = ProfileLeaderboardFooter,
  ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The three section headers share full width and a 10.dp top gap, so sections line up;
   * change all three together.
   */
  internal val offlineMapHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
      stringResource(R.string.profile_offline_map),
      Modifier.fillMaxWidth().padding(top = 10.dp),
    )
  }

  /**
   * Differs from offlineMapHeader only in its string resource; keep its modifier matching the
   * other two headers.
   */
  internal val updateHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
      stringResource(R.string.update_section),
      Modifier.fillMaxWidth().padding(top = 10.dp),
    )
  }

  internal val howToPlayHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
      stringResource(R.string.profile_how_to_play),
      Modifier.fillMaxWidth().padding(top = 10.dp),
    )
  }

  /**
   * Fixed 8.dp vertical gap between list items; it sets no width and draws nothing.
   */
  internal val itemGap: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
  }
}
