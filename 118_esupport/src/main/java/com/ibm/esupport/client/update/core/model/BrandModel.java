package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAUpdateConstants;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Main object model for a brand install.
 * 
 * @see ISAUpdateConstants
 * 
 * 
 */
public class BrandModel implements ISAUpdateConstants {

	private String name;
	private String description;
	/**
	 * Only ProductModel instances are added, because addProduct takes ProductModel. The finders
	 * below rely on this when casting each entry.
	 */
	private ArrayList<BaseFeatureModel> products;	//List of Products associated with a Brand Install.

	public static int BASE_SORTER_ORDER = 0;
	
  //----------------------------------------------------------------------
  //               CONSTRUCTORS
  //----------------------------------------------------------------------
  public BrandModel() {
    products = new ArrayList<BaseFeatureModel>();
    description = "";
    name = "";
  }
   
  /**
   * Utility constructor which creates a brand from a name and a description.
   * @param name : The name of the brand.
   * @param description : The description of the brand.
   */
  public BrandModel(String name, String description) {
    products = new ArrayList<BaseFeatureModel>();
    this.name = name;
    this.description = description;
  }   
  
	//----------------------------------------------------------------------
	//  GETTERS AND SETTERS
	//----------------------------------------------------------------------

	/**
	 * Returns the brand's description.
	 * 
	 * @return String description of the brand.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the brand's description.
	 * 
	 * @param description
	 *            : String description of the brand.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the brand's name.
	 * 
	 * @return String name of the brand.
	 */
	public String getBrandName() {
		return name;
	}

	/**
	 * Sets the brand's name.
	 * 
	 * @param name
	 *            : String name of the brand.
	 */
	public void setBrandName(String name) {
		this.name = name;
	}

	/**
	   * Adds a product to a brand, unless a product with a perfectly
	   * matching version is already present.
	   */
	  public void addProduct(ProductModel product) {
	    // Null is ignored. A product is appended only if no existing product is a perfect version
	    // match, so the first product added for each version is kept.
	    if (product == null) return;
	    if (products.size()!= 0) {
	    	boolean perfectVersionMatch = false;
	    	for (int i=0; i< this.products.size(); i++) {
	    		if (products.get(i).isPerfect(product)) {
	    			perfectVersionMatch = true;
	    		}
	    	}
	    	if (!perfectVersionMatch) {
	    		this.products.add(product);
	    	}
	    } else {
	    	this.products.add(product);
	    }
	  }    

	  /**
	   * Removes a product from the brand.
	   */
	  public void removeProduct(ProductModel product) {
	    if (product == null) return;
	    // List removal uses equals, which compares version identifiers only. The first product
	    // with an equal identifier is removed, even if it is a different object.
	    products.remove(product);
	  }   


	  /**
	   * Collects the installed features (products and tools) of the brand.
	   * 
	   * @return BaseFeatureModel[] : Array of installed features.
	   */
	  public BaseFeatureModel[] findInstalledFeatures() {

	    // The HashSet collapses entries with equal version identifiers, so a tool sharing an
	    // installed product's identifier appears once. The result order is unspecified.
	    HashSet<BaseFeatureModel> installedFeatures = new HashSet<BaseFeatureModel>();

	    // get all the installed products
	    for (int i=0; i< products.size(); i++) {
	      ProductModel product = (ProductModel) products.get(i);
	      if (product.isInstalled()) {
	    	  installedFeatures.add(product);
	      }
	      // get installed tools
	      ToolModel[] tools = product.findInstalledTools();
	      for (int j=0; j<tools.length; j++) {
	        ToolModel feature = tools[j];
	        if (!installedFeatures.contains(feature)) {
	          installedFeatures.add(feature);
	        }  
	      }
	    }
	    // cast up to base feature before returning
	    return installedFeatures.toArray(new BaseFeatureModel[installedFeatures.size()]);
	  }
	  
	    public BaseFeatureModel[] findInstalledProducts(){
	    	HashSet<BaseFeatureModel> list = new HashSet<BaseFeatureModel>();

	    	for (int i=0; i< products.size(); i++) {
	    		ProductModel product = (ProductModel) products.get(i);
	    		if(product.isInstalled()){
	    			list.add(product);
	    		}//end if
	    	}//end for
	    	return list.toArray(new BaseFeatureModel[list.size()]);
	    }

	    public ProductModel[] findSelectedProducts(){
	    	HashSet<ProductModel> list = new HashSet<ProductModel>();

	    	for (int i=0; i< products.size(); i++) {
	    		ProductModel product = (ProductModel) products.get(i);
	    		if(product.isSelected()){
	    			list.add(product);
	    		}//end if
	    	}//end for
	    	return list.toArray(new ProductModel[list.size()]);
	    }
	    
	  /**
	   * Gets only the installed tools belonging to a brand.
	   * 
	   * @return BaseFeatureModel[] - An array of installed tools.
	   */
	  public BaseFeatureModel[] findInstalledTools() {
	    HashSet<BaseFeatureModel> installedTools = new HashSet<BaseFeatureModel>(); 
	    
	    for (int i = 0; i < products.size(); i++) {
	      ToolModel[] tools = ((ProductModel) products.get(i)).findInstalledTools();
	      // get installed sub-features/tools
	      for (int j = 0; j < tools.length; j++) {
	        installedTools.add(tools[j]);
	      }
	    }
	    // cast up to base feature before returning
	    return installedTools.toArray(new BaseFeatureModel[installedTools.size()]);
	  }

	  public BaseFeatureModel[] findUpdateFeatures() {
	    HashSet<BaseFeatureModel> updates = new HashSet<BaseFeatureModel>();
	    for (int i = 0; i < products.size(); i++) {
	      ProductModel feature = (ProductModel) products.get(i);
	      if (feature.isUpdate()) {
	        updates.add(feature);
	      }
	      // Update tools are added whatever the product's own state.
	      ToolModel[] updateTools = feature.findUpdateTools();
	      for (int j = 0; j < updateTools.length; j++) {
	        updates.add(updateTools[j]);
	      }
	    }
	    // cast up to base feature before returning
	    return updates.toArray(new BaseFeatureModel[updates.size()]);
	  }

	  public BaseFeatureModel[] findNewAndUpdateFeatures() {
		    HashSet<BaseFeatureModel> updates = new HashSet<BaseFeatureModel>();
		    for (int i = 0; i < products.size(); i++) {
		      ProductModel feature = (ProductModel) products.get(i);
		      // A product qualifies when it is an update or is new. Its tools are filtered
		      // separately by findNewAndUpdateTools.
		      if (feature.isUpdate() || feature.isNewFeature()) {
		        updates.add(feature);
		      }
		      ToolModel[] updateTools = feature.findNewAndUpdateTools();
		      for (int j = 0; j < updateTools.length; j++) {
		        updates.add(updateTools[j]);
		      }
		    }
		    // cast up to base feature before returning
		    return updates.toArray(new BaseFeatureModel[updates.size()]);
		  }
		  
	  /**
	   * Returns the products of this brand that are new and are not ISA
	   * products.
	   */ 
	  public ProductModel[] findNewProducts() {
		  ArrayList<ProductModel> newProducts = new ArrayList<ProductModel>();
		  for (int i=0; i < products.size(); i++) {
		      ProductModel product = (ProductModel)products.get(i);
		      // ISA products are left out even when new. The result follows the order of the
		      // products list.
		      if (!product.isISAProduct() &&
		        product.isNewFeature()) {
		          newProducts.add(product);
		      }
		  }
		  return newProducts.toArray(new ProductModel[newProducts.size()]);
	  }
	  
	  /**
	   * Returns a list of products which are installed and have New tools.
	   * 
	   * E.g., WAS 7.0.0.0 is installed, and there is also a new Application Server Best Practices Analysis Tool, therefore 
	   * 		1) this product that is installed should show up in the list of installed products in order for the user to select it
	   * 		2) the New Tool should show up in the new tools page
	   * 	What inclusion in this list means is that in the selections after the new products page, this product will show up as a selection.
	   */
	  public ProductModel[] findInstalledProductsWithNewTools(){
	    ArrayList<ProductModel> list = new ArrayList<ProductModel>();

	    for (int i=0; i< products.size(); i++) {
	      ProductModel product = (ProductModel) products.get(i);
	      
	      // Both conditions are needed, e.g. an installed product that gains at least one newly
	      // available tool.
	      if (product.isInstalled() && product.findNewTools().length> 0) {
	    	  list.add(product);
	      }
	    }
	    return list.toArray(new ProductModel[list.size()]);
	  }
	  
	  
	  /**
	   * Finds the first product which has the same version identifier.
	   * 
	   */
	  public ProductModel findProductByVersionIdentifier(UMVersionIdentifier verId) {
	    for (int i=0; i< products.size(); i++) {
	      ProductModel product = (ProductModel) products.get(i);
	      // addProduct keeps perfect duplicates out, so at most one product can match. Returns
	      // null when none does.
	      if (product.isPerfect(verId)) {
	        return product;
	      }
	    }
	    return null;
	  }
	  
	  /**
	   * Finds the all the product(s) which have the same version identifier
	   * criteria.
	   * 
	   */
	public ProductModel[] findProductByVersionIdentifier(UMVersionIdentifier verId, String match) {
		ArrayList<ProductModel> list = new ArrayList<ProductModel>();
		for (int i = 0; i < products.size(); i++) {
			ProductModel product = (ProductModel) products.get(i);
			// The match string is tested for every product. An unrecognised value matches nothing
			// and gives an empty array; a null value throws once the list is non-empty.
			if (match.equals("compatible")) {
				if (product.getVersionId().isCompatibleWith(verId)) {
					list.add(product);
				}
			} else if (match.equals("perfect")) {
				if (product.isPerfect(verId)) {
					list.add(product);
				}
			} else if (match.equals("greaterOrEqual")) {
				if (product.getVersionId().isGreaterOrEqualTo(verId)) {
					list.add(product);
				}
			} else if (match.equals("equivalent")) {
				if (product.getVersionId().isEquivalentTo(verId)) {
					list.add(product);
				}
			}
		}
		return list.toArray(new ProductModel[list.size()]);
	}
	  
	
	/**
	 * Sets the selected state in all of its children (products).
	 * 
	 * @param isChecked :
	 *            Whether this node should be checked or unchecked.
	 */
	public void setSelected(boolean isChecked) {
		// Applies the state to each product through ProductModel.setSelected.
		int size = products.size();
		for (int i = 0; i < size; i++) {
			((ProductModel) products.get(i)).setSelected(isChecked);
		}
	}
	  
	 public BaseFeatureModel[] findSelectedFeatures() {
		    HashSet<BaseFeatureModel> list = new HashSet<BaseFeatureModel>();

		    for (int i=0; i< products.size(); i++) {
		      ProductModel product = (ProductModel) products.get(i);
		      if( product.isSelected()) {
		        list.add(product);
		      }
		      // Selected tools are included even when their product is not selected.
		      ToolModel[] selectedTools = product.findSelectedTools();
		      for (int j=0; j < selectedTools.length; j++) {
		        ToolModel tool = selectedTools[j];
		        if (!list.contains(tool)) {
		          list.add(tool);
		        }
		      }
		    }
		    return list.toArray(new BaseFeatureModel[list.size()]);
		  }
	
    public String toString() {
        return name;
    }
	
}
