package com.cymezo.institute.view.fragment

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.PhoneNumberBean
import com.cymezo.institute.model.bean.apiV2.ProblemBean
import com.cymezo.institute.view.activity.ServiceActivity
import com.cymezo.institute.view.base.BaseFragment

/**
 * Third tab of HomeActivity: the service phone numbers (tap to dial), the online service chat and
 * the common questions; a failed question load offers a reload.
 */
class HomeContractFragment : BaseFragment(), HomeContractContract.IView {

    private var presenter: HomeContractContract.Presenter? = null
    private val questions = ArrayList<ProblemBean.Result>()
    private val questionAdapter = QuestionAdapter(questions)

    override fun getViewId(): Int = R.layout.fragment_home_contract

    override fun initUI(view: View) {
        view.findViewById<RecyclerView>(R.id.rv_question).adapter = questionAdapter
        presenter = HomeContractPresenter(this)
        presenter?.getPhoneNumber()
        presenter?.getQuestionData()
    }

    override fun initEvent() {
        requireView().findViewById<View>(R.id.ll_online_service).setOnClickListener {
            startActivity(Intent(requireContext(), ServiceActivity::class.java))
        }
        requireView().findViewById<View>(R.id.tv_reload).setOnClickListener {
            presenter?.getQuestionData()
        }
    }

    override fun showPhoneNumber(phoneNumberBean: PhoneNumberBean) {
        val phone = requireView().findViewById<TextView>(R.id.tv_phone_number)
        val printPhone = requireView().findViewById<TextView>(R.id.tv_print_phone_number)
        phone.text = phoneNumberBean.phone_number
        printPhone.text = phoneNumberBean.print_phone_number
        requireView().findViewById<View>(R.id.ll_phone_number).setOnClickListener {
            callPhone(phoneNumberBean.phone_number)
        }
        requireView().findViewById<View>(R.id.ll_print_phone_number).setOnClickListener {
            callPhone(phoneNumberBean.print_phone_number)
        }
    }

    // Opens the dialer with the number filled in; no call permission is needed for ACTION_DIAL.
    private fun callPhone(number: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    override fun initQuestionAdapter(problemList: List<ProblemBean.Result>?) {
        questions.clear()
        problemList?.let { questions.addAll(it) }
        questionAdapter.notifyDataSetChanged()
    }

    override fun showReloading() {
        view?.findViewById<View>(R.id.tv_reload)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.rv_question)?.visibility = View.GONE
    }

    override fun hideReloading() {
        view?.findViewById<View>(R.id.tv_reload)?.visibility = View.GONE
        view?.findViewById<View>(R.id.rv_question)?.visibility = View.VISIBLE
    }

    override fun setPresenter(presenter: HomeContractPresenter) {
        this.presenter = presenter
    }

    override fun onDestroy() {
        presenter?.unSubscribe()
        super.onDestroy()
    }

    /**
     * One row per question; tapping a row shows or hides its answer.
     */
    private class QuestionAdapter(private val data: List<ProblemBean.Result>) :
        RecyclerView.Adapter<QuestionAdapter.Holder>() {

        private val opened = HashSet<Int>()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val question: TextView = view.findViewById(R.id.tv_question)
            val answer: TextView = view.findViewById(R.id.tv_answer)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_question, parent, false))

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = data[position]
            holder.question.text = item.question
            holder.answer.text = item.answer
            holder.answer.visibility = if (opened.contains(position)) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                val index = holder.adapterPosition
                if (!opened.remove(index)) opened.add(index)
                notifyItemChanged(index)
            }
        }
    }
}
