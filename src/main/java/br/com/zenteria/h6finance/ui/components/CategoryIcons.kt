/*
 * Resolves icon keys and category names to Material Rounded vectors for category display. The init
 * block fills a private lookup map from groups of aliases. Both lookup methods normalise the
 * incoming key, try it as is, then retry once with the "ph-" and "lucide-" prefixes and the
 * ".fill" suffix removed. forKeyOrNull stops there and may return null, while forKey goes on to
 * match fragments of a category name and always returns an icon. pickerKeys and pickerColors are
 * plain lists offered for choosing a key and a colour.
 */
package br.com.zenteria.h6finance.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.AttachMoney
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Brush
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.Celebration
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.Checkroom
import androidx.compose.material.icons.rounded.Church
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Dns
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FitnessCenter
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Flight
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.LocalCafe
import androidx.compose.material.icons.rounded.LocalGroceryStore
import androidx.compose.material.icons.rounded.LocalHospital
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Pets
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Savings
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.ShoppingBag
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.Subscriptions
import androidx.compose.material.icons.rounded.TrendingDown
import androidx.compose.material.icons.rounded.TrendingUp
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material.icons.rounded.WaterDrop
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material.icons.rounded.Work
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Mapeamento das chaves de ícone para o icon set nativo Material (Rounded) do Compose
 * + fallback por nome de categoria.
 */
object CategoryIcons {

    /**
     * Keys are stored lowercase and trimmed because every lookup normalises its input that way, so
     * a key registered with capitals or spaces could never be found. The map is written only
     * during init and only read afterwards. This declaration must stay above the init block:
     * Kotlin runs property initialisers and init blocks in source order, so moving it below would
     * make every register call hit an uninitialised map.
     */
    private val map: MutableMap<String, ImageVector> = mutableMapOf()

    /**
     * Maps every alias to the same icon. If a key is already present, the later call replaces it,
     * so the last registration of a duplicate alias wins.
     */
    private fun register(vararg keys: String, icon: ImageVector) {
        keys.forEach { map[it] = icon }
    }

    /**
     * Every entry here is registered in init, so forKeyOrNull returns an icon for each one. A key
     * added here without a matching register call would fall through to forKey's name fallback
     * instead. Some aliases, such as "trending-down" or "storefront", resolve but are not offered
     * here.
     */
    val pickerKeys = listOf(
        "house", "utensils", "cart", "car", "heart", "graduation-cap", "gamepad", "film",
        "repeat", "receipt", "credit-card", "briefcase", "wrench", "shopping-bag",
        "trending-up", "rotate-ccw", "wallet", "bank", "piggy-bank", "money", "gift",
        "plane", "paw", "zap", "droplet", "wifi", "smartphone", "shirt", "dumbbell",
        "coffee", "church", "hand-heart", "globe", "server", "palette", "megaphone",
        "users", "target", "trophy", "star", "dots",
    )

    /**
     * Colours are kept as "#RRGGBB" text, and nothing in this object parses or checks them.
     */
    val pickerColors = listOf(
        "#8B5CF6", "#7C3AED", "#6366F1", "#3B82F6", "#0EA5E9", "#22D3EE", "#14B8A6",
        "#10B981", "#84CC16", "#EAB308", "#F59E0B", "#F97316", "#EF4444", "#E11D48",
        "#EC4899", "#64748B",
    )

    /**
     * Blank or null input returns null rather than a default icon. Example: " PH-Heart.fill "
     * normalises to "ph-heart.fill", misses the map, is stripped to "heart" and yields
     * LocalHospital.
     */
    fun forKeyOrNull(key: String?): ImageVector? {
        val k = key?.trim()?.lowercase().orEmpty()
        if (k.isEmpty()) return null
        // Only one retry is made. It removes "ph-" first, then "lucide-", then a single ".fill"
        // suffix. Exact aliases that contain ".fill", such as "house.fill", hit on the first
        // lookup.
        return map[k] ?: map[k.removePrefix("ph-").removePrefix("lucide-").removeSuffix(".fill")]
    }

    /**
     * Repeats forKeyOrNull's two lookups inline, then falls back to the category name, so the
     * result is never null. With a null or unknown key and a null, empty or unmatched name, it
     * returns Icons.Rounded.Category.
     */
    fun forKey(key: String?, fallbackName: String? = null): ImageVector {
        val k = key?.trim()?.lowercase().orEmpty()
        if (k.isNotEmpty()) {
            map[k]?.let { return it }
            map[k.removePrefix("ph-").removePrefix("lucide-").removeSuffix(".fill")]?.let { return it }
        }
        // Fallback por nome de categoria (contains).
        val n = fallbackName?.lowercase().orEmpty()
        // Branches are tested top to bottom and the first substring hit wins, so their order
        // decides any overlap. Example: "Mercado de alimentos" contains "aliment" and gets
        // Restaurant before the "mercado" branch is reached, and "Taxa de transporte" gets
        // DirectionsCar rather than ReceiptLong. Accented and unaccented spellings are both listed
        // because the name is only lowercased and its accents are never removed.
        return when {
            "morad" in n || "aluguel" in n || "casa" in n -> Icons.Rounded.Home
            "aliment" in n || "restaur" in n || "comida" in n -> Icons.Rounded.Restaurant
            "mercado" in n -> Icons.Rounded.LocalGroceryStore
            "transp" in n || "combust" in n || "uber" in n -> Icons.Rounded.DirectionsCar
            "saúde" in n || "saude" in n || "farm" in n -> Icons.Rounded.LocalHospital
            "educa" in n || "curso" in n || "escola" in n -> Icons.Rounded.School
            "lazer" in n -> Icons.Rounded.SportsEsports
            "assinat" in n -> Icons.Rounded.Subscriptions
            "imposto" in n || "taxa" in n -> Icons.Rounded.ReceiptLong
            "cartão" in n || "cartao" in n -> Icons.Rounded.CreditCard
            "salár" in n || "salar" in n -> Icons.Rounded.Work
            "serviç" in n || "servic" in n -> Icons.Rounded.Build
            "venda" in n -> Icons.Rounded.ShoppingBag
            "invest" in n -> Icons.Rounded.TrendingUp
            "reembolso" in n -> Icons.Rounded.Replay
            "hosped" in n -> Icons.Rounded.Dns
            "zenteria" in n || "mensal" in n -> Icons.Rounded.Brush
            "dízimo" in n || "dizimo" in n || "igreja" in n -> Icons.Rounded.Church
            else -> Icons.Rounded.Category
        }
    }

    /**
     * Runs once, when the object is first accessed, after map, pickerKeys and pickerColors above
     * it have been initialised.
     */
    init {
        // Casa / moradia
        register("house", "home", "moradia", "house.fill", "building", icon = Icons.Rounded.Home)
        // Alimentação
        register("utensils", "food", "restaurant", "alimentacao", "fork.knife", "pizza", "burger", icon = Icons.Rounded.Restaurant)
        register("cart", "shopping-cart", "mercado", "grocery", "basket", icon = Icons.Rounded.LocalGroceryStore)
        register("car", "transporte", "bus", "fuel", "car.fill", "gas", icon = Icons.Rounded.DirectionsCar)
        // Saúde
        register("heart", "health", "saude", "heart-pulse", "pill", "stethoscope", "cross", icon = Icons.Rounded.LocalHospital)
        // Educação / lazer
        register("graduation-cap", "education", "educacao", "book", "school", "book.fill", icon = Icons.Rounded.School)
        register("gamepad", "lazer", "party", "game", "gamecontroller", "ticket", icon = Icons.Rounded.SportsEsports)
        register("film", "movie", "tv", "popcorn", icon = Icons.Rounded.Movie)
        register("repeat", "subscription", "assinaturas", "subscriptions", "play", icon = Icons.Rounded.Subscriptions)
        // Fiscal / trabalho
        register("receipt", "tax", "impostos", "landmark", "file-text", "doc.text", icon = Icons.Rounded.ReceiptLong)
        register("credit-card", "card", "cartao", "creditcard", icon = Icons.Rounded.CreditCard)
        // "dots" and its aliases give MoreHoriz, which differs from the Category icon that forKey
        // returns when nothing matches.
        register("dots", "other", "outros", "more", "ellipsis", "circle", "tag", icon = Icons.Rounded.MoreHoriz)
        register("briefcase", "salary", "salario", "work", "wallet-cards", icon = Icons.Rounded.Work)
        register("wrench", "tool", "tools", "services", "servicos", "hammer", "wrench.and.screwdriver", icon = Icons.Rounded.Build)
        register("shopping-bag", "sales", "vendas", "bag", "store", icon = Icons.Rounded.ShoppingBag)
        register("storefront", "shop", icon = Icons.Rounded.Storefront)
        register("trending-up", "investments", "investimentos", "chart-line", "chart.line.uptrend.xyaxis", icon = Icons.Rounded.TrendingUp)
        // Registered, but not listed in pickerKeys.
        register("trending-down", icon = Icons.Rounded.TrendingDown)
        register("rotate-ccw", "refund", "reembolso", "undo", "arrow.uturn.backward", icon = Icons.Rounded.Replay)
        // Finanças
        register("wallet", "carteira", "wallet.pass", icon = Icons.Rounded.AccountBalanceWallet)
        register("bank", "corrente", "building-2", "banco", icon = Icons.Rounded.AccountBalance)
        // "investimento" (singular) is a separate exact key from "investimentos" above, so the two
        // spellings resolve to different icons: Savings here and TrendingUp there.
        register("piggy-bank", "savings", "poupanca", "investimento", icon = Icons.Rounded.Savings)
        register("money", "cash", "dollar", "banknote", "especie", icon = Icons.Rounded.Payments)
        register("coins", "dollar-sign", "attach-money", icon = Icons.Rounded.AttachMoney)
        register("gift", "presente", icon = Icons.Rounded.CardGiftcard)
        // Outros
        register("plane", "travel", "viagem", "airplane", icon = Icons.Rounded.Flight)
        register("paw", "pet", "pets", "dog", "cat", icon = Icons.Rounded.Pets)
        register("zap", "bolt", "energia", "light", "eletricidade", icon = Icons.Rounded.Bolt)
        register("droplet", "water", "agua", icon = Icons.Rounded.WaterDrop)
        register("wifi", "internet", icon = Icons.Rounded.Wifi)
        register("smartphone", "phone", "celular", "iphone", icon = Icons.Rounded.PhoneAndroid)
        register("telephone", icon = Icons.Rounded.Phone)
        register("shirt", "clothes", "roupas", "tshirt", icon = Icons.Rounded.Checkroom)
        register("dumbbell", "gym", "academia", "fitness", icon = Icons.Rounded.FitnessCenter)
        register("coffee", "cafe", "cup.and.saucer", icon = Icons.Rounded.LocalCafe)
        // These aliases mirror the church branch of forKey's name fallback. The map entries match
        // the key, while that branch matches the category name.
        register("church", "igreja", "dizimo", icon = Icons.Rounded.Church)
        register("hand-heart", "doacao", "donation", "heart-handshake", icon = Icons.Rounded.VolunteerActivism)
        register("globe", "site", "web", "language", icon = Icons.Rounded.Language)
        register("server", "hosting", "hospedagem", "dns", "cloud", icon = Icons.Rounded.Dns)
        register("palette", "design", "brush", "pen-tool", icon = Icons.Rounded.Brush)
        register("megaphone", "marketing", "campaign", icon = Icons.Rounded.Campaign)
        register("users", "clientes", "people", "group", icon = Icons.Rounded.Group)
        register("user", "person", "id-card", icon = Icons.Rounded.Person)
        register("chat", "whatsapp", "message", "message-circle", icon = Icons.Rounded.Chat)
        register("target", "goal", "meta", "flag", icon = Icons.Rounded.Flag)
        register("trophy", "award", "conquista", icon = Icons.Rounded.EmojiEvents)
        register("star", "favorite", icon = Icons.Rounded.Star)
        // Plain "heart" belongs to the health group, so the love icon needs "heart-fill". Note
        // that "heart.fill" loses its suffix on retry, becomes "heart" and lands on LocalHospital
        // instead.
        register("heart-fill", "love", icon = Icons.Rounded.Favorite)
        register("celebration", "festa", icon = Icons.Rounded.Celebration)
        register("bell", "notification", icon = Icons.Rounded.Notifications)
        register("lightbulb", "dica", "idea", icon = Icons.Rounded.Lightbulb)
        register("alert", "alerta", "warning", "alert-triangle", "exclamationmark.triangle", icon = Icons.Rounded.Warning)
        register("info", "information", icon = Icons.Rounded.Info)
        register("sparkles", "magic", icon = Icons.Rounded.AutoAwesome)
        register("bill", "conta", "boleto", icon = Icons.Rounded.Receipt)
        // Gives the same icon as forKey's final fallback.
        register("category", "grid", icon = Icons.Rounded.Category)
        // Variações Phosphor / Lucide
        register("fork-knife", icon = Icons.Rounded.Restaurant)
        register("heartbeat", icon = Icons.Rounded.LocalHospital)
        register("confetti", icon = Icons.Rounded.Celebration)
        register("dots-three", "dots-three-outline", "circle-ellipsis", icon = Icons.Rounded.MoreHoriz)
        register("trend-up", "chart-line-up", icon = Icons.Rounded.TrendingUp)
        register("trend-down", icon = Icons.Rounded.TrendingDown)
        register("arrow-u-up-left", "arrow-counter-clockwise", icon = Icons.Rounded.Replay)
        register("hard-drives", icon = Icons.Rounded.Dns)
        register("paw-print", icon = Icons.Rounded.Pets)
        register("droplets", icon = Icons.Rounded.WaterDrop)
        register("book-open", icon = Icons.Rounded.School)
        register("gamepad-2", "game-controller", icon = Icons.Rounded.SportsEsports)
        register("lightning", icon = Icons.Rounded.Bolt)
        register("t-shirt", icon = Icons.Rounded.Checkroom)
        register("barbell", icon = Icons.Rounded.FitnessCenter)
        register("warning-circle", icon = Icons.Rounded.Warning)
        register("currency-circle-dollar", "circle-dollar-sign", icon = Icons.Rounded.AttachMoney)
        register("piggy", icon = Icons.Rounded.Savings)
        register("chart", icon = Icons.Rounded.TrendingUp)
    }
}
