/*
 * Fills RecyclerView rows from a list of Mazos, showing each deck's counts and price. Each row is
 * marked bought or active by checking the deck id against Principal's shared purchased and active
 * lists. Tapping a bought row switches it on or off. That updates Principal's per-difficulty
 * counters, reports the change through activarDesactivarMazos and moves the on-screen totals
 * through actualizarNumeroCartas. Tapping an unbought row opens a purchase dialog, and the
 * view-cards button stores the deck in FullscreenActivity's shared fields before opening
 * ListadoCartas. The adapter-wide mazosContados set is state shared by all rows, and it keeps a
 * rebound active row from being counted twice.
 */
package com.alrira.guessit

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Rows are read from mazos by position only, and the adapter never adds or removes items.
 */
class MazosAdapter (private val mazos: ArrayList<Mazos>) : RecyclerView.Adapter<MazosAdapter.ViewHolder>(){
    //Mazos cuyas cartas ya suman en los contadores de la pantalla, para no sumarlas otra vez al volver a enlazar su fila
    private val mazosContados = HashSet<String>()

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mazo,parent,false))

    override fun getItemCount(): Int = mazos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mazos[position],position)

    }

    /**
     * Declared inner so bind and its listeners can reach the adapter's mazosContados set.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val id: TextView = itemView.findViewById(R.id.txt_id_contenido)
        private val nombre: TextView = itemView.findViewById(R.id.txt_nombre_contenido)
        private val total: TextView = itemView.findViewById(R.id.txt_num_cartas)
        private val facil: TextView = itemView.findViewById(R.id.txt_num_facil)
        private val medio: TextView = itemView.findViewById(R.id.txt_num_medio)
        private val dificil: TextView = itemView.findViewById(R.id.txt_num_dificil)
        private val coste: TextView = itemView.findViewById(R.id.txt_num_esferas)
        private val coins: ImageView = itemView.findViewById(R.id.img_coin)
        private val layo: LinearLayout = itemView.findViewById(R.id.lay_item_mazo)
        /**
         * Its visibility doubles as the row's active state: the row click listener reads it to
         * decide whether to deactivate or activate the deck.
         */
        private val activo: Button =  itemView.findViewById(R.id.bt_activo)
        private val verCartas :Button = itemView.findViewById(R.id.bt_mostrar_cartas)

        /**
         * Runs on every bind and rebind and resets every view's text, visibility, background and
         * listeners, so a recycled row keeps nothing from its previous deck.
         */
        fun bind(mazo: Mazos, pos:Int) {
            id.text = mazo.idMZ
            nombre.text = mazo.nombreMZ
            total.text = mazo.contTotal.toString()
            facil.text = mazo.contF.toString()
            medio.text = mazo.contN.toString()
            dificil.text = mazo.contD.toString()
            coste.text = mazo.precio.toString()
            //Se comprueba medainte los mazos adquiridos si está comprado o no
            if(Principal.mazosComprados.indexOf(id.text.toString())!=-1){
                coste.visibility =View.INVISIBLE
                coins.visibility = View.INVISIBLE
            }else{
                coste.visibility = View.VISIBLE
                coins.visibility = View.VISIBLE
            }
            //Se ocultan iconos del mazo si es gratuito o ya se ha comprado anteriormente
            if(mazo.precio ==0 || coste.visibility == View.INVISIBLE){
                coste.visibility = View.INVISIBLE
                coins.visibility = View.INVISIBLE


            }else{
                coste.visibility = View.VISIBLE
                coins.visibility = View.VISIBLE
            }
            //Esta variable servirá para añadir o substraer el total de cartas en el contenido si se
            //activa o desactiva el mazo
            val totalC = total.text.toString().toLong()

            //Al cargar los mazos se verifica que está activo y se le pone un color diferente y un icono de active
           println("//TRACEO SHARED MAZOS ACTIVOS -->${Principal.mazosActivos}")
            // An active deck adds its card count to the on-screen totals only the first time its
            // row is bound.
            println("//TRACEO SHARED MAZOS COMPRADOS -->${Principal.mazosComprados}")

            // Active decks get the teal background and a visible active button, the same two
            // states the click listener toggles between.
            if(Principal.mazosActivos.indexOf(id.text.toString())!=-1){
                layo.setBackgroundColor(Color.parseColor("#1abc9c"))

                activo.visibility= View.VISIBLE
                // HashSet.add returns false for an id already present, and that is what skips the
                // second count.
                if (mazosContados.add(mazo.idMZ)) actualizarNumeroCartas(totalC,true)
            }else{
                layo.setBackgroundColor(Color.parseColor("#868789"))
                activo.visibility= View.INVISIBLE
            }

            // Stores the chosen deck in FullscreenActivity's shared fields before starting
            // ListadoCartas, so they already hold this deck when that activity starts.
            verCartas.setOnClickListener(fun(it: View) {
                FullscreenActivity.mazoSel = mazo.idMZ
                FullscreenActivity.nombreMazoSel = mazo.nombreMZ
                println("//TRACEO MAZO SEL -->${FullscreenActivity.mazoSel} - ${FullscreenActivity.nombreMazoSel}")
                val intent = Intent (it.context, ListadoCartas::class.java)
                it.context.startActivity(intent)


            })
            layo.setOnClickListener(fun(it: View){
                // Looks the deck up in Principal.mazosComprados on each tap, not once at bind
                // time.
                if (Principal.mazosComprados.indexOf(id.text.toString()) != -1) {

                    //Al pinchar un mazo ya comprado se verificará si está o no activo para activalo o desactivarlo
                    if (activo.visibility == View.VISIBLE) {
                        // Deactivation reverses the activation branch step by step: it hides the
                        // indicator, greys the background, subtracts totalC on screen and drops
                        // the id from mazosContados, so a later activation or rebind counts it
                        // again.
                        activo.visibility = View.INVISIBLE


                        layo.setBackgroundColor(Color.parseColor("#868789"))
                        actualizarNumeroCartas(totalC, false)
                        mazosContados.remove(mazo.idMZ)

                        // e.g. a deck with contF 10, contN 5, contD 3 and contTotal 18 lowers the
                        // four Principal counters by those amounts; the activation branch adds the
                        // same numbers back.
                        Principal.numCartasFaciles -= mazo.contF
                        Principal.numCartasNormales -= mazo.contN
                        Principal.numCartasDificiles -= mazo.contD
                        Principal.numCartasTotales -= mazo.contTotal
                        // The new state is passed as the string "NO" here and "SI" in the
                        // activation branch.
                        Principal.activarDesactivarMazos(id.text.toString(), "NO")

                    } else {
                        activo.visibility = View.VISIBLE

                        layo.setBackgroundColor(Color.parseColor("#1abc9c"))
                        actualizarNumeroCartas(totalC, true)
                        mazosContados.add(mazo.idMZ)

                        Principal.numCartasFaciles += mazo.contF
                        Principal.numCartasNormales += mazo.contN
                        Principal.numCartasDificiles += mazo.contD
                        Principal.numCartasTotales += mazo.contTotal

                        Principal.activarDesactivarMazos(id.text.toString(), "SI")

                    }
                } else {
                    //Si el mazo no está aún comprado mostrará un dialogo para adquirir el mazo si se dispone de puntos
                    val dialog = Dialog(it.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    // Builds a fullscreen, title-less dialog with a transparent window background;
                    // the !! throws if the dialog has no window.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Cancelable, so the back key closes it just like the no button.
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.dialogo_compra)
                    // Name and price are copied from the row's text views, and the points from
                    // Principal.puntosActuales at the moment the dialog opens.
                    dialog.findViewById<TextView>(R.id.txt_dialogo_compra_mazo).text = nombre.text
                    dialog.findViewById<TextView>(R.id.txt_dialogo_compra_num_precio).text = coste.text
                    dialog.findViewById<TextView>(R.id.txt_dialogo_compra_num_tienes).text =
                            Principal.puntosActuales.toString()

                    val siBt = dialog.findViewById<Button>(R.id.bt_dialogo_compra_si)

                    // Parses the row's price, set from mazo.precio, in base 10; with
                    // puntosActuales 40 and price 50 the yes button is hidden, and with 50 and 50
                    // it shows, since only strictly fewer points block it.
                    val numC = coste.text.toString().toInt(10)

                    if(Principal.puntosActuales < numC ){
                        siBt.visibility=View.INVISIBLE
                    }else{
                        siBt.visibility=View.VISIBLE
                    }

                    // Purchase order: buy with mazo.precio, refresh points and acquired decks, log
                    // a TAG_COMPRA_MAZO entry with "0", then show the deck as active and add its
                    // cards to the screen totals.
                    siBt.setOnClickListener(fun(it: View) {
                        Principal.comprarMazo(id.text.toString(),mazo.precio)
                        Principal.actualizarPuntos()
                        Principal.consultarMazosAdquiridos()
                        Principal.historial(Principal.TAG_COMPRA_MAZO,id.text.toString(),"0")
                        layo.setBackgroundColor(Color.parseColor("#1abc9c"))
                        activo.visibility= View.VISIBLE
                        actualizarNumeroCartas(totalC,true)
                        // Recording the id keeps a later rebind of this row from adding totalC a
                        // second time.
                        mazosContados.add(mazo.idMZ)

                        // Both lists are queried again after the purchase, before the dialog
                        // closes.
                        Principal.consultarMazosComprados()
                        Principal.consultarMazosAdquiridos()

                        dialog.dismiss()
                    })
                    val noBt = dialog.findViewById<Button>(R.id.bt_dialogo_compra_no)
                    noBt.setOnClickListener { dialog.dismiss() }
                    dialog.show()

                }

            })

        }

    }
}
